/*
 * Collects device and app identifiers and exposes them as Rx streams. Firebase, Firebase app
 * instance and Adjust IDs come from LimitedAccessId wrappers, and the setters toggle their access.
 * Advertising info is fetched on an IO thread with retries, and the euid is delegated to
 * EuidManager. One instance is held through the companion ModuleHolder, and the advertising
 * request starts at construction with its result cached, so adInfo and googleAdId share one fetch
 * while adInfoActual fetches again.
 */
package com.lorrafen.identification

import android.app.Application
import android.content.Context
import com.lorrafen.extensions.getMetaData
import com.lorrafen.identification.euid.EuidManager
import com.lorrafen.identification.id.AdjustLimitedAccessId
import com.lorrafen.identification.id.FirebaseAppInstanceLimitedAccessId
import com.lorrafen.identification.id.FirebaseLimitedAccessId
import com.lorrafen.identification.id.LimitedAccessId
import com.lorrafen.identification.log.IdentificationLog
import com.lorrafen.identification.settings.IdentificationSettingsImpl
import com.lorrafen.rx.RetryWithRule
import com.lorrafen.utils.ModuleHolder
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import java.util.logging.Level

class Identification private constructor(context: Context) : IdentificationApi {

    private val context = context.applicationContext as Application
    /**
     * In property initializers a bare context is the constructor argument, not the Application
     * field; only the Adjust wrapper receives the Application.
     */
    private val euidManager = EuidManager(IdentificationSettingsImpl(context))

    // region Id
    private val firebaseLimitedAccessId: LimitedAccessId = FirebaseLimitedAccessId()
    override val firebaseInstanceId: Observable<String> = firebaseLimitedAccessId.id

    private val firebaseAppIntanceLimitedAccessId: LimitedAccessId = FirebaseAppInstanceLimitedAccessId(context)
    override val firebaseAppInstanceId: Observable<String> = firebaseAppIntanceLimitedAccessId.id

    private val adjustLimitedAccessId: LimitedAccessId = AdjustLimitedAccessId(this.context)
    override val adjustId: Observable<String> = adjustLimitedAccessId.id

    /**
     * Read from the manifest once, on the first access of easyAppId.
     */
    private val easyAppIdValue: String by lazy { readEasyAppId() }
    /**
     * cache() makes every subscriber share the first result, and because it also keeps a terminal
     * error, a fetch that fails after all retries fails every later adInfo subscriber.
     */
    private val adInfoSingle: Single<AdvertisingIdClient.Info> = createAdInfoSingle()
        .cache()

    override val adInfo: Single<AdvertisingIdClient.Info>
        get() = adInfoSingle

    /**
     * Builds a fresh, uncached chain on each access, so each subscription queries Play services
     * again.
     */
    override val adInfoActual: Single<AdvertisingIdClient.Info>
        get() = createAdInfoSingle()

    override val googleAdId: Single<String>
        get() = adInfo.map { it.id ?: "unknown" }

    override val easyAppId: String
        get() = easyAppIdValue
    // endregion

    // region Euid
    override var euid: String
        get() = euidManager.euid
        set(value) {
            euidManager.euid = value
        }

    override val euidObservable: Observable<String>
        get() = euidManager.euidObservable
    // endregion

    init {
        // Subscribing here starts the fetch at construction instead of on the first subscription.
        adInfoSingle.subscribe() // enforce Ad info cache
    }

    /**
     * Completes when either the ad ID or the first Firebase instance ID arrives; an error from
     * either one before that fails it.
     */
    override fun asIdentificationCompletable(): Completable =
        Single.merge(googleAdId, firebaseInstanceId.firstOrError())
            .take(1)
            .ignoreElements()

    override fun asIdentificationMainCompletable(): Completable =
        googleAdId.ignoreElement()

    /**
     * Waits for all three IDs, and an error from any of them fails the whole completable.
     */
    override fun asIdentificationFullCompletable(): Completable =
        Single.zip(
            googleAdId,
            firebaseInstanceId.firstOrError(),
            adjustId.firstOrError(),
            Function3<String, String, String, Unit> { _, _, _ -> Unit }
        ).ignoreElement()

    override fun setAdjustIdAccessible(adIdAccessible: Boolean) {
        adjustLimitedAccessId.setAccessible(adIdAccessible)
    }

    override fun setFirebaseIdAccessible(firebaseIdAccessible: Boolean) {
        firebaseLimitedAccessId.setAccessible(firebaseIdAccessible)
    }

    override fun setFirebaseAppInstanceIdAccessible(firebaseIdAccessible: Boolean) {
        firebaseAppIntanceLimitedAccessId.setAccessible(firebaseIdAccessible)
    }

    private fun createAdInfoSingle(): Single<AdvertisingIdClient.Info> =
        Single.create<AdvertisingIdClient.Info> { emitter ->
            val resultCode = GoogleApiAvailabilityLight.getInstance()
                .isGooglePlayServicesAvailable(context)

            // When Play services are unavailable the chain fails at once with the reason text, and
            // retryWhen below decides whether to subscribe again.
            if (resultCode != ConnectionResult.SUCCESS) {
                val error = IllegalStateException(
                    "Google Play services error: ${
                        GoogleApiAvailabilityLight.getInstance().getErrorString(resultCode)
                    }"
                )
                emitter.onError(error)
                return@create
            }

            try {
                // This call blocks, which is why the chain subscribes on Schedulers.io().
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                emitter.onSuccess(adInfo)
                if (IdentificationLog.isEnabled) {
                    IdentificationLog.logger.log(Level.FINE, "GoogleAdId: $adInfo")
                }
            } catch (error: Exception) {
                // After disposal the error is dropped rather than sent to RxJava's global
                // undeliverable-error handler.
                if (!emitter.isDisposed) {
                    emitter.onError(error)
                }
            }
        }
            .subscribeOn(Schedulers.io())
            .retryWhen(object : RetryWithRule(RETRY_RULES) {
                // RetryWithRule is built from RETRY_RULES, and this callback only logs the delay
                // in seconds that it reports.
                override fun willScheduleRetry(seconds: Int) {
                    if (IdentificationLog.isEnabled) {
                        IdentificationLog.logger.log(Level.CONFIG, "GoogleAdId will retry in ${seconds}(s)")
                    }
                }
            })
            .doOnError { error ->
                if (IdentificationLog.isEnabled) {
                    // Reached only after retryWhen stops retrying and passes the error on.
                    IdentificationLog.logger.log(Level.SEVERE, "Error on GoogleAd fetch", error)
                }
            }

    private fun readEasyAppId(): String {
        val appId = context.getMetaData(META_KEY_EASY_APP_ID)
        // Missing or empty metadata is only logged, and an empty string is returned instead of
        // throwing.
        if (appId.isNullOrEmpty()) {
            if (IdentificationLog.isEnabled) {
                IdentificationLog.logger.log(
                    Level.SEVERE,
                    "EasyAppID not found. Please add this line to AndroidManifest: <meta-data android:name=\"com.lorrafen.EasyAppId\" android:value=\"@string/non-translatable-res-app-id-here\" />"
                )
            }
        }
        return appId ?: ""
    }

    companion object : ModuleHolder<Identification, Context>(::Identification) {

        @JvmStatic
        override fun init(arg: Context): Identification = super.init(arg)

        @JvmStatic
        override fun getInstance(): Identification = super.getInstance()
    }
}
