/*
 * Gates Firebase setup and Crashlytics calls on user consent. setConsentObservable must be called
 * first: Firebase is initialized only once a true consent value arrives, and until then every
 * other call does nothing. Two atomic flags, shared across threads, record whether initialization
 * succeeded and what the latest consent value is. initCompletable completes once, on the first
 * successful initialization.
 */
package com.lorrafen.firebase

import android.content.Context
import com.lorrafen.ModulesApi
import com.lorrafen.PublicApi
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.CompletableSubject
import java.util.concurrent.atomic.AtomicBoolean

@PublicApi
object FirebaseWrapper {

    /**
     * Completes at most once, and because CompletableSubject replays its terminal event,
     * subscribers that arrive later complete immediately.
     */
    private val initSubject = CompletableSubject.create()
    private val isInitialized: AtomicBoolean = AtomicBoolean(false)
    private val consentProvided: AtomicBoolean = AtomicBoolean(false)

    @ModulesApi
    val initCompletable: Completable
        get() = initSubject

    @ModulesApi
    fun setConsentObservable(context: Context, consentObservable: Observable<Boolean>) {
        val applicationContext = context.applicationContext

        consentObservable.observeOn(Schedulers.computation())
            .subscribe { hasConsent ->
                consentProvided.set(hasConsent)

                // A false value, or initializeApp returning null, leaves the flag unset, so a
                // later true value tries initialization again.
                if (hasConsent && !isInitialized.get() && FirebaseApp.initializeApp(applicationContext) != null) {
                    isInitialized.set(true)
                    initSubject.onComplete()
                }

                // Runs for every value after initialization, so withdrawing consent later disables
                // collection and granting it again re-enables it.
                if (isInitialized.get()) {
                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(hasConsent)
                }
            }
    }

    @ModulesApi
    fun crashlyticsSetUserId(id: String) {
        // Only initialization is required here; consent is not checked.
        if (isInitialized.get()) {
            FirebaseCrashlytics.getInstance().setUserId(id)
        }
    }

    /**
     * Provide error stacktraces.
     */
    @PublicApi
    @JvmStatic
    fun crashlyticsRecordException(exception: Throwable) {
        // Both flags are required, so exceptions recorded before consent, or after it is
        // withdrawn, are dropped.
        if (isInitialized.get() && consentProvided.get()) {
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }

    /**
     * Save breadcrumbs before crash.
     */
    @PublicApi
    @JvmStatic
    fun crashlyticsLog(message: String) {
        if (isInitialized.get() && consentProvided.get()) {
            FirebaseCrashlytics.getInstance().log(message)
        }
    }

    @PublicApi
    @JvmStatic
    fun crashlyticsSetCustomKey(key: String, value: String) {
        if (isInitialized.get() && consentProvided.get()) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value)
        }
    }

}
