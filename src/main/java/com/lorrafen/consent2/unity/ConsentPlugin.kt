/*
 * Gives Unity static entry points into the consent API and sends consent events back as named
 * UnityMessages on the Unity single scheduler. ConsentInit must run first: it forwards support
 * requests and records the end of the consent flow in hasConsent, which HasConsent reports. The
 * consent-change subscription is guarded so it is attached at most once. Deleting user data works
 * as a handshake. The installed handler messages Unity and returns a subject that stays pending
 * until Unity calls DeleteUserDataFinished.
 */
package com.lorrafen.consent2.unity

import com.lorrafen.analytics.event.Event
import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.ConsentApi
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.ui.privacysettings.deleteuserdata.DeleteUserDataHandler
import com.lorrafen.log.BaseLog
import com.lorrafen.unity.UnityCallable
import com.lorrafen.unity.UnityMessage
import com.lorrafen.unity.UnitySchedulers
import io.reactivex.Completable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.CompletableSubject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.Level
import kotlin.jvm.JvmStatic

/**
 * A interface for interop Android and Unity3d code
 */
@UnityCallable
object ConsentPlugin {

    private const val EConsent = "EConsent"
    private const val EContactSupport = "EContactSupport"
    private const val EDeleteUserData = "EDeleteUserData"

    private const val KEY_CONSENT = "consent"

    private val consent: ConsentApi = Consent.getInstance()

    /**
     * It flips from false to true only once, so repeated calls never add a second consent
     * subscription.
     */
    private val isSubscribeOnConsentChanges = AtomicBoolean(false)
    /**
     * It stays false until the consent flow completes, and no code here sets it back.
     */
    private var hasConsent = AtomicBoolean(false)

    /**
     * Holds the subject of the most recent deletion request; a new request replaces it. It is null
     * until the first request.
     */
    private var deleteUserDataCompletable: CompletableSubject? = null

    @UnityCallable
    @JvmStatic
    fun ConsentInit() {
        consent.openSupportObservable
            .observeOn(UnitySchedulers.single())
            .subscribeBy(
                onError = { throwable ->
                    val log: BaseLog = ConsentLog
                    if (log.isEnabled) {
                        log.logger.log(Level.SEVERE, "Error received in stream $EContactSupport", throwable)
                    }
                },
                onNext = {
                    UnityMessage(EContactSupport).send()
                }
            )

        consent.consentFlowCompletable
            .observeOn(UnitySchedulers.single())
            .subscribeBy(
                onError = { throwable ->
                    val log: BaseLog = ConsentLog
                    if (log.isEnabled) {
                        log.logger.log(Level.SEVERE, "Error received in stream $EConsent", throwable)
                    }
                },
                onComplete = {
                    hasConsent.set(true)
                }
            )
    }

    @UnityCallable
    @JvmStatic
    fun SubscribeOnConsentChanges() {
        // compareAndSet returns true only for the first caller. A second call finds true already
        // stored and skips subscribing.
        val wasSubscribed = isSubscribeOnConsentChanges.compareAndSet(false, true)
        if (wasSubscribed) {
            consent.consentFlowCompletable
                .observeOn(UnitySchedulers.single())
                .subscribeBy(
                    onError = { throwable ->
                        val log: BaseLog = ConsentLog
                        if (log.isEnabled) {
                            log.logger.log(Level.SEVERE, "Error received in stream $EConsent", throwable)
                        }
                    },
                    onComplete = {
                        UnityMessage(EConsent).apply {
                            put(KEY_CONSENT, true)
                        }.send()
                    }
                )
        }
    }

    @UnityCallable
    @JvmStatic
    fun SubscribeOnDeleteUserData() {
        consent.deleteUserDataHandler = object : DeleteUserDataHandler {
            override fun deleteUserData(): Completable {
                // Each request gets a new subject, which is returned at once and completes only
                // when DeleteUserDataFinished is called.
                val deleteUserDataCompletable = CompletableSubject.create()
                this@ConsentPlugin.deleteUserDataCompletable = deleteUserDataCompletable

                // The message is sent on the Unity scheduler, not on the caller's thread.
                Completable.fromAction {
                    UnityMessage(EDeleteUserData).send()
                }.subscribeOn(UnitySchedulers.single())
                    .subscribe()

                return deleteUserDataCompletable
            }
        }
    }

    @UnityCallable
    @JvmStatic
    fun DeleteUserDataFinished() {
        // Does nothing if no deletion was requested. Calling it again has no further effect
        // because the subject is already complete.
        deleteUserDataCompletable?.onComplete()
    }

    @UnityCallable
    @JvmStatic
    fun HasConsent() = hasConsent.get()

    @UnityCallable
    @JvmStatic
    fun ShowPrivacySettings() {
        consent.showPrivacySettings()
    }

    @UnityCallable
    @JvmStatic
    fun ShowPrivacyPolicy() {
        consent.showPrivacyPolicy()
    }

    @UnityCallable
    @JvmStatic
    fun ShowTerms() {
        consent.showTerms()
    }

    @UnityCallable
    @JvmStatic
    fun SendEventWithConsentParams(eventName: String) {
        val builder = Event.Builder(eventName)
        // Attaches the current consent parameters to the event before it is built and sent.
        consent.consentInfoProvider.attachToEvent(builder)
        builder.build().send()
    }

    @UnityCallable
    @JvmStatic
    fun ShowPrivacyPreferences() {
        consent.showPrivacyPreferences()
    }

    @JvmStatic
    @UnityCallable
    fun GetApplies(): Int {
        return consent.applies
    }
}
