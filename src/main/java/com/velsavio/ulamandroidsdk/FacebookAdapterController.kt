/*
 * Connects the Facebook Audience Network SDK to the mediation layer's base bidding adapter, held
 * as one shared object. init records the listener and start time, then either finishes at once
 * when the SDK is already running or starts the SDK with a FacebookInitListener. A failed start
 * schedules a retry with exponential backoff on a daemon timer, which calls init again, until the
 * attempt limit is passed. completeInitialization applies CCPA data-processing options and the
 * debugger, sets isInitialized and reports success. The privacy and logging setters only store
 * state that completeInitialization and later calls read.
 */
package com.velsavio.ulamandroidsdk

import android.content.Context
import android.util.Log
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.BidderTokenProvider
import com.velsavio.ulamandroidsdk.base.BaseSDKBiddingAdapter
import com.velsavio.ulamandroidsdk.base.IBaseNetworkInitializationListener
import com.velsavio.ulamandroidsdk.base.IBaseNetworkInitializationListener.FailureReason
import com.velsavio.ulamandroidsdk.base.IBaseNetworkInitializationListener.InitializationFailure
import com.velsavio.ulamandroidsdk.base.IBiddingTokenCallBack
import com.velsavio.ulamandroidsdk.configurations.models.Network
import com.velsavio.ulamandroidsdk.parameters.InitParameters
import com.velsavio.ulamandroidsdk.privacy.DataProtectionConsentStatus
import com.velsavio.ulamandroidsdk.privacy.DataProtectionType
import com.velsavio.ulamandroidsdk.utils.AdapterUtils
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch

object FacebookAdapterController: BaseSDKBiddingAdapter() {

    internal val NETWORK_NAME = Network.Facebook.name
    override val networkName: String
        get() = NETWORK_NAME

    /**
     * Held weakly so this long-lived object does not keep a Context alive; once it is collected,
     * retries report ContextNotAvailable and token requests fail.
     */
    private var appContext: WeakReference<Context>? = null

    /**
     * Created on first use, so no timer thread exists until a retry is scheduled; as a daemon
     * timer it does not keep the process alive.
     */
    private val retryTimer by lazy { Timer(true) }

    override fun init(
        initParameters: InitParameters,
        listener: IBaseNetworkInitializationListener?
    ) {
        this.listener = listener
        // Reset on every call, retries included, so reported latency counts from the latest
        // attempt, not the first.
        initStartTime = System.currentTimeMillis()

        // Check if already initialized
        if (isInitialized) {
            // An already-initialized adapter is reported through the failure callback with
            // NetworkAlreadyInitialized, not through the success callback.
            reportAlreadyInitialized()
            return
        }

        coroutineScope.launch {
            initParameters.context?.let { context ->
                appContext = WeakReference(context)
                // The Facebook SDK can already be up from an earlier session. That case completes
                // the adapter initialization and reports success.
                if (AudienceNetworkAds.isInitialized(context)) {
                    completeInitialization()
                    return@launch
                }

                // Counted only when the SDK start is really attempted, not for the
                // already-initialized paths above.
                initializationAttempts += 1

                if (debugLogs) {
                    AdSettings.turnOnSDKDebugger(context)
                }

                val initSettings = AudienceNetworkAds.buildInitSettings(context).apply {
                    withInitListener(FacebookInitListener())
                }

                initSettings.initialize()

            } ?: run {
                val initFailure = InitializationFailure(
                    failureReason = FailureReason.ContextNotAvailable
                )
                listener?.onNetworkSDKFailedToInitialize(
                    network = NETWORK_NAME,
                    latency = AdapterUtils.timeIntervalInSeconds(initStartTime),
                    failure = initFailure
                )
            }
        }
    }

    /**
     * Initialization listener for Facebook networks
     */
    class FacebookInitListener: AudienceNetworkAds.InitListener {

        /**
         * Keeps a strong reference to the Context until the task runs, then re-enters init with
         * that context and the controller's current listener.
         */
        class RetryInitTask(private val context: Context): TimerTask() {
            override fun run() {
                val reason = "New attempt to initialize the Facebook Ads. Attempt number: ${initializationAttempts + 1}"
                Log.d("FacebookAdapter", reason)
                init(
                    initParameters = InitParameters("", context),
                    listener = FacebookAdapterController.listener
                )
            }
        }

        override fun onInitialized(result: AudienceNetworkAds.InitResult?) {
            // A null result is handled as a failure with no message, so it follows the same retry
            // path as an unsuccessful result.
            result?.let {
                if (it.isSuccess) {
                    completeInitialization()
                } else {
                    onInitFailed(it.message)
                }
            } ?: run {
                onInitFailed(null)
            }
        }

        fun onInitFailed(message: String?) {
            var reason = message.orEmpty().ifEmpty { "Failed to initialize Facebook Ads network." }
            reason += "Attempt number: $initializationAttempts"

            Log.d("Ulam", "Facebook adapter init failed: $reason")

            isInitialized = false
            // With attempts counted from 1, failures at counts 1, 2 and 3 each schedule a retry
            // with calculateExponentialBackoffDelay of that count; the failure at count 4 reports
            // NetworkInitializationFailure with the built reason.
            if (initializationAttempts <= 3) {
                // A retry needs a live context; if it has been collected, the failure is reported
                // at once instead of scheduling another attempt.
                appContext?.get()?.let { context ->
                    retryTimer.schedule(
                        RetryInitTask(context),
                        AdapterUtils.calculateExponentialBackoffDelay(initializationAttempts)
                    )
                } ?: run {
                    val initFailure = InitializationFailure(
                        failureReason = FailureReason.ContextNotAvailable
                    )
                    listener?.onNetworkSDKFailedToInitialize(
                        network = NETWORK_NAME,
                        latency = AdapterUtils.timeIntervalInSeconds(initStartTime),
                        failure = initFailure
                    )
                }
            } else {
                val initFailure = InitializationFailure(
                    failureReason = FailureReason.NetworkInitializationFailure,
                    failureDescription = reason
                )
                listener?.onNetworkSDKFailedToInitialize(
                    network = NETWORK_NAME,
                    latency = AdapterUtils.timeIntervalInSeconds(initStartTime),
                    failure = initFailure
                )
            }
        }
    }

    private fun completeInitialization() {
        coroutineScope.launch {
            // Only CCPA changes SDK settings; any other protection type leaves the data-processing
            // options as they are.
            when (dataProtectionType) {
                DataProtectionType.CCPA -> {
                    when (consentStatus) {
                        DataProtectionConsentStatus.Granted -> {
                            // An empty array sets no processing options, so consent lifts the
                            // limited data use that the other branch applies; any status other
                            // than Granted takes the limited branch.
                            AdSettings.setDataProcessingOptions(emptyArray())
                        }
                        else -> {
                            // Limited Data Use with country code 1 and state code 1000
                            AdSettings.setDataProcessingOptions(arrayOf("LDU"), 1, 1000)
                        }
                    }
                }

                else -> {}
            }

            // Applied here as well, so debug logging set before a context was known still takes
            // effect once initialization finishes.
            appContext?.get()?.let { context ->
                if (debugLogs) {
                    AdSettings.turnOnSDKDebugger(context)
                }
            }
        }

        // The launched settings block is not awaited, so success may be reported before the
        // privacy options are applied.
        isInitialized = true
        listener?.onNetworkSDKInitialized(
            network = NETWORK_NAME,
            latency = AdapterUtils.timeIntervalInSeconds(initStartTime)
        )
    }

    private fun reportAlreadyInitialized() {
        val initFailure = InitializationFailure(
            failureReason = FailureReason.NetworkAlreadyInitialized
        )
        listener?.onNetworkSDKFailedToInitialize(
            network = NETWORK_NAME,
            latency = AdapterUtils.timeIntervalInSeconds(initStartTime),
            failure = initFailure
        )
    }

    /**
     * When only the SDK reports being initialized, this check runs completeInitialization as a
     * side effect, which marks the adapter initialized and sends a success callback to the stored
     * listener.
     */
    internal fun isInitialized(context: Context): Boolean {
        return when {
            isInitialized -> true
            AudienceNetworkAds.isInitialized(context) -> {
                completeInitialization()
                true
            }
            else -> {
                false
            }
        }
    }

    override fun setUserId(userId: String) {
    }

    /**
     * Only stores the policy; it reaches the SDK the next time completeInitialization runs, not
     * immediately.
     */
    override fun setDataProtectionPolicy(
        dataProtection: DataProtectionType,
        userConsent: Boolean
    ) {
        dataProtectionType = dataProtection
        consentStatus = if (userConsent) {
            DataProtectionConsentStatus.Granted
        } else {
            DataProtectionConsentStatus.Revoked
        }
    }

    override fun setTestingMode(isTestingMode: Boolean) {}

    /**
     * Turning logging on acts at once only when a context is already stored; turning it off makes
     * no SDK call here.
     */
    override fun setLoggingDebug(debugLogs: Boolean) {
        this.debugLogs = debugLogs
        if (debugLogs) {
            appContext?.get()?.let { context ->
                AdSettings.turnOnSDKDebugger(context)
            }
        }
    }

    /**
     * This method is responsible for retrieving the Facebook bidding token asynchronously.
     *
     * @param listener The callback to be invoked when the bidding token is available or in case of failure.
     */
    override fun getBiddingTokenAsync(listener: IBiddingTokenCallBack) {
        coroutineScope.launch {
            // Attempt to retrieve the bidding token using the Facebook SDK
            appContext?.get()?.let {
                // Reached only when a stored context is still alive; a missing context or a null
                // token both fall through to the failure callback below.
                val biddingToken = BidderTokenProvider.getBidderToken(it)

                // If the token is available, notify the listener of success
                biddingToken?.let { token ->
                    listener.onBiddingTokenAvailable(token)
                    return@launch
                }
            }

            // If the token is not available or on failure, notify the listener
            listener.onBiddingTokenFailure("Failed to retrieve a valid bidding token.")
        }
    }
}
