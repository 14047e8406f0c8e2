/*
 * Base class for one mediation network's manager, which runs a guarded initialization and forwards
 * SDK settings to network-specific hooks. initialize refuses a second concurrent start, rejects an
 * already-initialized backend or invalid parameters, then runs initMediation on a background
 * coroutine with the stored context. The implementation reports the outcome through
 * mediationInitializationSuccess or mediationInitializationFailure. Both clear the in-progress
 * flag and notify the listener saved by initialize. The remaining internal methods delegate
 * one-to-one to the abstract hooks, and the getters read global values from MAdsSDK.
 */
package com.velsavio.madsandroidsdk.base

import android.content.Context
import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.mediation.Mediations
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.utils.LogMessages
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

abstract class AMediationManager {

    /**
     * Must be set before initialize. The background coroutine reads it, and a null or cleared
     * reference ends initialization with a failure reporting "Context not available".
     */
    var weakContext: WeakReference<Context>? = null

    /**
     * Set only by tryBeginInitialization and cleared only by the success and failure callbacks.
     * While it is true, further initialize calls return without doing anything.
     */
    private var initializing = false
    /**
     * Only half of the readiness check. isInitialized also requires the backend's own
     * isMediationInitialized to return true.
     */
    var isMediationSdkInitialized = false
    private var listener: IMediationManagerListener? = null

    /**
     * The return value means "stop". The first call sets the flag and returns false, and any later
     * call returns true until a success or failure callback clears the flag.
     */
    @Synchronized
    internal fun tryBeginInitialization() : Boolean {
        // If already initializing, tell the caller to stop
        if (initializing) return true

        // Set initializing to true and signal to the caller that they can continue
        initializing = true

        return false
    }

    /**
     * Clears both flags so a later initialize can retry. A null error is logged as an empty string
     * but passed to the listener as null.
     */
    @Synchronized
    fun mediationInitializationFailure(reason: FailureReason, error: String? = null) {
        isMediationSdkInitialized = false
        initializing = false

        // Log
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONMEDIATIONFAILEDTOINITIALIZE, mediation.name, error ?: "")

        // Notify error
        listener?.onMediationFailedToInitialize(reason, error)
    }

    @Synchronized
    fun mediationInitializationSuccess() {
        isMediationSdkInitialized = true
        initializing = false

        // Log
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONMEDIATIONINITIALIZED, mediation.name)

        // Notify success
        listener?.onMediationInitialized()
    }

    // region Abstract Methods

    abstract val mediation: Mediations

    abstract val mediationAdapterVersion: String

    abstract fun validateMediationInitParameters(initParameters: MediationInitParameters): Boolean

    /**
     * Called on a Dispatchers.Default coroutine. It must eventually trigger the success or failure
     * callback, otherwise the in-progress flag stays set and every later initialize call is
     * ignored.
     */
    abstract suspend fun initMediation(context: Context, initParameters: MediationInitParameters)

    abstract fun createMediationInterstitialAd(placementName: String, adEventListener: IMediationAdEventListener): AMediationAdInterstitial

    abstract fun createMediationRewardedVideoAd(placementName: String, adEventListener: IMediationAdRewardedVideoEventListener): AMediationAdRewardedVideo

    abstract fun createMediationBannerAd(placementName: String, adEventListener: IMediationAdBannerEventListener): AMediationAdBanner

    abstract fun setMediationUserId(userId: String)
    abstract fun setMediationLoggingDebug(debugLogs: Boolean)
    abstract fun setMediationTestMode(adId: List<String>?)
    abstract fun setMediationTestNetwork(network: String?)
    abstract fun setMediationDataProtectionPolicy(dataProtection: DataProtectionPolicy)
    abstract fun setMediationSegment(segmentName: String, segments: Map<String, String>)
    /**
     * The backend's own view of its state, combined with isMediationSdkInitialized in
     * isInitialized.
     */
    abstract fun isMediationInitialized(): Boolean
    abstract fun showMediationDebugger()


    // endregion

    // region API Methods
    @Synchronized
    internal fun initialize(initParameters: MediationInitParameters, initializationListener: IMediationManagerListener) {
        // Try to begin initialization
        if (tryBeginInitialization()) {
            // Already initializing
            return
        }

        // Set listener
        listener = initializationListener

        // Start time
        val startTime = System.currentTimeMillis()

        // Log
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.INITIALIZE, mediation.name, initParameters.appKey, mediationAdapterVersion)

        // Check if already initialized
        if (isInitialized()) {
            // Reported as a failure; isMediationSdkInitialized is restored afterwards because the
            // backend remains initialized.
            mediationInitializationFailure(FailureReason.MediationAlreadyInitialized, null)
            // The listener has already received the failure at this point, so only the flag is
            // restored and no success callback follows.
            isMediationSdkInitialized = true
            return
        }

        // Validate init parameters
        if (!validateMediationInitParameters(initParameters)) {
            // Failing here clears the in-progress flag set at the start of initialize, so a call
            // with corrected parameters can proceed.
            mediationInitializationFailure(FailureReason.MediationInvalidInitParameters, null)
            return
        }

        // Schedule in background
        CoroutineScope(Dispatchers.Default).launch {
            // Initialize with the stored context
            weakContext?.get()?.let { context ->
                initMediation(context, initParameters)
            } ?: mediationInitializationFailure(FailureReason.MediationInvalidInitParameters, "Context not available")
        }
    }

    /**
     * Returns false if either this manager's flag or the backend's check is false.
     */
    @Synchronized
    internal fun isInitialized(): Boolean {
        return isMediationSdkInitialized && isMediationInitialized()
    }

    /**
     * These internal wrappers add no logic of their own. Each passes its arguments straight to the
     * matching abstract hook and returns that hook's result.
     */
    internal fun createInterstitialAd(placementName: String, adEventListener: IMediationAdEventListener): AMediationAdInterstitial {
        return createMediationInterstitialAd(placementName, adEventListener)
    }

    internal fun createRewardedVideoAd(placementName: String, adEventListener: IMediationAdRewardedVideoEventListener): AMediationAdRewardedVideo {
        return createMediationRewardedVideoAd(placementName, adEventListener)
    }

    internal fun createBannerAd(placementName: String, adEventListener: IMediationAdBannerEventListener): AMediationAdBanner {
        return createMediationBannerAd(placementName, adEventListener)
    }

    internal fun setUserId(userId: String) {
        return setMediationUserId(userId)
    }

    internal fun setLoggingDebug(debugLogs: Boolean) {
        return setMediationLoggingDebug(debugLogs)
    }

    internal fun setTestMode(adId: List<String>?) {
        return setMediationTestMode(adId)
    }

    internal fun setTestNetwork(network: String?) {
        return setMediationTestNetwork(network)
    }

    internal fun setDataProtectionPolicy(dataProtectionPolicy: DataProtectionPolicy) {
        return setMediationDataProtectionPolicy(dataProtectionPolicy)
    }

    internal fun setSegment(segmentName: String, segments: Map<String, String>) {
        return setMediationSegment(segmentName, segments)
    }

    internal fun showDebugger() {
        return showMediationDebugger()
    }

    // endregion

    // region Getters

    val userId: String get() = MAdsSDK.userId

    /**
     * These getters read MAdsSDK on every access, so they return the current global values rather
     * than a snapshot taken when the manager was created.
     */
    val debugLogs: Boolean get() = MAdsSDK.debugLogs

    val testModeIds: List<String> get() = MAdsSDK.testModeIds

    val dataProtectionPolicy: DataProtectionPolicy get() = MAdsSDK.dataProtectionPolicy

    // endregion
}
