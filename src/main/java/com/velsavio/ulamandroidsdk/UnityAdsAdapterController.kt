/*
 * Starts the Unity Ads SDK on behalf of a waterfall mediation layer, reports the outcome and
 * elapsed seconds to a network initialization listener, writes stored privacy consent once the SDK
 * is ready, and retries failed starts. init resets the start time, rejects a repeat start, and
 * otherwise launches a coroutine that raises the attempt counter, stores the app key and calls
 * UnityAds.initialize with an InitializationListener. That callback either writes consent metadata
 * and reports success, or schedules another init through a Timer with exponential backoff. Flags,
 * listener, timing, key and consent live in inherited state shared by every call and callback.
 */
package com.velsavio.ulamandroidsdk

import android.content.Context
import android.util.Log
import com.velsavio.ulamandroidsdk.base.BaseSDKWaterfallAdapter
import com.velsavio.ulamandroidsdk.base.IBaseNetworkInitializationListener
import com.velsavio.ulamandroidsdk.base.IBaseNetworkInitializationListener.FailureReason
import com.velsavio.ulamandroidsdk.configurations.models.Network
import com.velsavio.ulamandroidsdk.parameters.InitParameters
import com.velsavio.ulamandroidsdk.privacy.DataProtectionConsentStatus
import com.velsavio.ulamandroidsdk.privacy.DataProtectionType
import com.velsavio.ulamandroidsdk.utils.AdapterUtils
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MetaData
import com.unity3d.ads.metadata.PlayerMetaData
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch

/**
 * A singleton, so every call and every SDK callback reads and writes the same shared state.
 */
object UnityAdsAdapterController : BaseSDKWaterfallAdapter() {

    override val networkName = Network.UnityAds.name

    // Holds the context weakly so that the listener does not keep an activity alive.
    class InitializationListener(val activityRef: WeakReference<Context>): IUnityAdsInitializationListener {

        override fun onInitializationComplete() {
            // Set first, so any init call made after this point is answered with
            // NetworkAlreadyInitialized.
            isInitialized = true
            // Consent is written only when a policy was set earlier; if the context has been
            // collected, the write is skipped but success is still reported.
            dataProtectionType?.let { type ->
                activityRef.get()?.let { activity ->
                        coroutineScope.launch {
                            // Any status other than Granted is written as false.
                            val isConsent = consentStatus == DataProtectionConsentStatus.Granted
                            val metaData = MetaData(activity)
                            when (type) {
                                DataProtectionType.GDPR -> {
                                    metaData["gdpr.consent"] = isConsent
                                    metaData.commit()
                                }
                                DataProtectionType.CCPA -> {
                                    metaData["privacy.consent"] = isConsent
                                    metaData.commit()
                                }
                                else -> {}
                            }
                        }
                    }
                }
            // initStartTime is reset by every init call, so after retries this measures from the
            // latest attempt, not the first.
            listener?.onNetworkSDKInitialized(networkName, AdapterUtils.timeIntervalInSeconds(initStartTime))
        }

        override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError?, message: String?) {
            // A null or empty SDK message is replaced by a default text, which the final failure
            // also carries.
            val errorMsg = message.takeUnless { it.isNullOrEmpty() } ?: "Failed to initialize UnityAds network."
            Log.d("UnityAdsAdapter", errorMsg)
            isInitialized = false
            // init raises the counter before each SDK call, so failures at counts 1, 2 and 3
            // schedule a retry and the failure at count 4 is reported.
            if (initializationAttempts<=3) {
                activityRef.get()?.let { activity ->
                    val delay = AdapterUtils.calculateExponentialBackoffDelay(initializationAttempts) // Calculate the delay using exponential backoff
                    val timer = Timer() // Create a new Timer instance
                    timer.schedule(object: TimerTask(){ // Schedule a task to initialize again after the delay. The Timer class is responsible for scheduling tasks to run after a certain period of time.
                        override fun run() {
                            // Cancelling inside run ends the timer's thread after this single run.
                            timer.cancel()
                            Log.d("UnityAdsAdapter", "New attempt to initialize the UnityAds. Attempt number: ${initializationAttempts + 1}.")
                            // The retry goes through init, so it raises the counter, resets the
                            // start time, and reuses the stored key and the current listener.
                            init(InitParameters(appKey = appKey, context = activity), listener)
                        }
                    }, delay) // Specify the delay before the task is executed
                } ?: run {
                    // Without a live context no retry is possible, so the failure is reported at
                    // once.
                    val reason = FailureReason.ContextNotAvailable
                    val error = IBaseNetworkInitializationListener.InitializationFailure(reason)
                    listener?.onNetworkSDKFailedToInitialize(networkName, AdapterUtils.timeIntervalInSeconds(initStartTime), error)
                }
            } else {
                val error = IBaseNetworkInitializationListener.InitializationFailure(FailureReason.NetworkInitializationFailure, errorMsg)
                listener?.onNetworkSDKFailedToInitialize(networkName, AdapterUtils.timeIntervalInSeconds(initStartTime), error)
            }
        }
    }
    override fun init(
        initParameters: InitParameters,
        networkInitializationListener: IBaseNetworkInitializationListener?
    ) {
        // Replaced on every call, so callbacks from earlier attempts report to the most recent
        // listener.
        listener = networkInitializationListener
        initStartTime = System.currentTimeMillis()
        // A repeat call is reported as a failure, not as a second success.
        if (isInitialized) {
            val reason = FailureReason.NetworkAlreadyInitialized
            val error = IBaseNetworkInitializationListener.InitializationFailure(reason)
            listener?.onNetworkSDKFailedToInitialize(networkName, AdapterUtils.timeIntervalInSeconds(initStartTime), error)
        } else {
            coroutineScope.launch {
                // A null context is reported immediately and does not count as an attempt.
                initParameters.context?.let { context ->
                    initializationAttempts+=1
                    appKey = initParameters.appKey
                    // The listener keeps only a weak reference, and the same context, an activity
                    // or the application, is reused for any retry.
                    UnityAds.initialize(context, appKey, false, InitializationListener(WeakReference(context)))
                }?: run {
                    val reason = FailureReason.ContextNotAvailable
                    val error = IBaseNetworkInitializationListener.InitializationFailure(reason)
                    networkInitializationListener?.onNetworkSDKFailedToInitialize(networkName, AdapterUtils.timeIntervalInSeconds(initStartTime), error)
                }
            }
        }
    }

    override fun setLoggingDebug(debugLogs: Boolean) {
        this.debugLogs = debugLogs
        UnityAds.setDebugMode(debugLogs)
    }

    /**
     * Only GDPR and CCPA are stored, and other types leave earlier values in place. The values are
     * applied only when initialization completes, so a policy set afterwards is not written to
     * Unity metadata here.
     */
    override fun setDataProtectionPolicy(dataProtection: DataProtectionType, userConsent: Boolean) {
        when (dataProtection) {
            DataProtectionType.GDPR -> {
                dataProtectionType = DataProtectionType.GDPR
                consentStatus = when (userConsent) {
                    true -> DataProtectionConsentStatus.Granted
                    false -> DataProtectionConsentStatus.Revoked
                }
            }
            DataProtectionType.CCPA -> {
                dataProtectionType = DataProtectionType.CCPA
                consentStatus = when (userConsent) {
                    true -> DataProtectionConsentStatus.Granted
                    false -> DataProtectionConsentStatus.Revoked
                }
            }
            else -> {}
        }
    }

    /**
     * Unity Ads needs no test-mode switch here, so this is a no-op.
     */
    override fun setTestingMode(isTestingMode: Boolean) {
        return
    }

    override fun setUserId(userId: String) {
        return
    }

    /**
     * For rewarded video the server id joins the user id and custom data, e.g. userId "u1" and
     * customData "x" give "RV_u1___SEP___x". Otherwise an empty server id is committed.
     */
    fun setServerSideParameters(context: Context, userId: String, customData: String, isRewardedVideo: Boolean) {
        val unityAdsServerId: String = when (isRewardedVideo) {
            true -> "RV_${userId}___SEP___$customData"
            else -> ""
        }
        PlayerMetaData(context).apply {
            setServerId(unityAdsServerId)
        }.commit()
    }
}
