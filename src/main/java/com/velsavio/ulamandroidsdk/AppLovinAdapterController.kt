package com.velsavio.ulamandroidsdk

import android.content.Context
import android.util.Log

import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.velsavio.ulamandroidsdk.base.BaseSDKBiddingAdapter
import com.velsavio.ulamandroidsdk.base.IBaseNetworkInitializationListener
import com.velsavio.ulamandroidsdk.base.IBiddingTokenCallBack
import com.velsavio.ulamandroidsdk.configurations.models.Network
import com.velsavio.ulamandroidsdk.parameters.InitParameters
import com.velsavio.ulamandroidsdk.privacy.DataProtectionConsentStatus
import com.velsavio.ulamandroidsdk.privacy.DataProtectionType
import com.velsavio.ulamandroidsdk.utils.AdapterUtils

import java.lang.ref.WeakReference
import java.util.Timer

import kotlinx.coroutines.launch

/**
 * Controls the AppLovin network adapter.
 */
internal object AppLovinAdapterController : BaseSDKBiddingAdapter() {
    /**
     * Log tag shared with RetryInitTask so that retry messages appear under the same tag.
     */
    private const val TAG = "AppLovinAdapter"

    override val networkName: String = Network.AppLovin.name

    private var appLovinSdk: AppLovinSdk? = null
    /**
     * Held weakly so this singleton does not keep an Activity alive. If the context is collected,
     * retries stop and ContextNotAvailable is reported.
     */
    private var weakContext: WeakReference<Context>? = null

    private val retryTimer by lazy { Timer(true) }

    /**
     * Handles the AppLovin SDK initialization callback.
     */
    class SdkInitListener : AppLovinSdk.SdkInitializationListener {
        override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
            handleAppLovinInit()
        }
    }

    /**
     * Checks if the AppLovin network module is initialized and returns its value.
     */
    internal fun isAppLovinInitialized(): Boolean {
        // If the SDK finished initializing but the flag was never set, this check runs the full
        // init handling: it sets consent and notifies the listener. So calling it can fire the
        // listener callback.
        if (isInitialized) {
            return true
        } else if (appLovinSdk?.isInitialized == true) {
            handleAppLovinInit()
            return true
        }

        return false
    }

    /**
     * Return AppLovin SDK instance
     */
    internal fun getAppLovinSdk(): AppLovinSdk? {
        return appLovinSdk
    }

    /**
     * Handles AppLovin network initialization.
     */
    private fun handleAppLovinInit() {
        // With no SDK instance nothing happens, and the listener gets no callback.
        appLovinSdk?.let { sdk ->
            if (sdk.isInitialized) {
                sdk.mediationProvider = ""

                // Set the consent for the AppLovin network module initialization.
                setAppLovinConsent()

                // The flag is set before the listener is notified, so calls made from the callback
                // already see the network as initialized.
                isInitialized = true
                listener?.onNetworkSDKInitialized(
                    networkName,
                    AdapterUtils.timeIntervalInSeconds(initStartTime)
                )
            } else {
                reInitOrFailure()
            }
        }
    }

    /**
     * Tries to re-initialize the network module or calls the networkInitializedFailure when the initialization attempts
     * have reached their limit.
     */
    private fun reInitOrFailure() {
        isInitialized = false
        val errorMessage =
            "Failed to initialize AppLovin network." + "Attempt number: $initializationAttempts"
        Log.d(TAG, errorMessage)
        // The counter is raised in init before each SDK call. Attempts 1 to 3 schedule a retry,
        // and the failure on attempt 4 is reported as final.
        if (initializationAttempts <= 3) {
            weakContext?.get()?.let {
                val delay =
                    AdapterUtils.calculateExponentialBackoffDelay(initializationAttempts)
                // Connect the AppLovinAdapterController to a retry timer with exponential backoff.
                retryTimer.schedule(RetryInitTask(context = it), delay)
            } ?: run {
                networkInitializedFailure(IBaseNetworkInitializationListener.FailureReason.ContextNotAvailable)
            }
        } else {
            networkInitializedFailure(
                IBaseNetworkInitializationListener.FailureReason.NetworkInitializationFailure,
                errorMessage
            )
        }
    }

    /**
     * Calls the networkInitializedFailure callback of the listener.
     */
    private fun networkInitializedFailure(
        reason: IBaseNetworkInitializationListener.FailureReason,
        error: String? = null
    ) {
        val failure = IBaseNetworkInitializationListener.InitializationFailure(reason, error)
        listener?.onNetworkSDKFailedToInitialize(
            networkName,
            AdapterUtils.timeIntervalInSeconds(initStartTime),
            failure
        )
    }

    /**
     * Initializes the network module.
     */
    override fun init(initParameters: InitParameters, listener: IBaseNetworkInitializationListener?) {
        this.listener = listener

        // This is reset on every call, retries included, so reported durations cover only the
        // latest attempt.
        initStartTime = System.currentTimeMillis()

        // If the network is already initialized, we shall not initialize again.
        if (isAppLovinInitialized()) {
            // A repeated init is reported through the failure callback, not as a success.
            networkInitializedFailure(IBaseNetworkInitializationListener.FailureReason.NetworkAlreadyInitialized)
            return
        }

        coroutineScope.launch {
            initParameters.context?.let { context ->
                this@AppLovinAdapterController.weakContext = WeakReference(context)
                // Counted only when a context is present. A missing context fails right away
                // without using an attempt.
                initializationAttempts += 1
                appKey = initParameters.appKey
                val settings = AppLovinSdkSettings(context)
                settings.setVerboseLogging(debugLogs)
                appLovinSdk = AppLovinSdk.getInstance(initParameters.appKey, settings, context)
                appLovinSdk?.let { sdk ->
                    sdk.initializeSdk(SdkInitListener())
                    // This return skips the failure below. That failure is reached when the
                    // context is null or getInstance gives null.
                    return@launch
                }
            }
            networkInitializedFailure(IBaseNetworkInitializationListener.FailureReason.ContextNotAvailable)
        }
    }

    /**
     * Sets the AppLovin consent status for the network.
     *
     * Checks the current data protection type and its consent status, then sets the corresponding consent settings in the AppLovin SDK.
     */
    private fun setAppLovinConsent() {
        // Consent is pushed only here, after initialization. Values stored later by
        // setDataProtectionPolicy are not applied until the next successful init.
        weakContext?.get()?.let { context ->
            dataProtectionType?.let { dataProtectionType ->
                val consentStatus = this.consentStatus == DataProtectionConsentStatus.Granted
                when (dataProtectionType) {
                    DataProtectionType.GDPR -> {
                        AppLovinPrivacySettings.setHasUserConsent(consentStatus, context)
                    }
                    DataProtectionType.CCPA -> {
                        // CCPA uses the inverse flag: do-not-sell is true when consent is not
                        // granted.
                        AppLovinPrivacySettings.setDoNotSell(!consentStatus, context)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Gets the bidding token and notifies the listener with the token or an error message if it is not available.
     *
     * @param listener the callback that is called if the token is available or on failure.
     */
    override fun getBiddingTokenAsync(listener: IBiddingTokenCallBack) {
        coroutineScope.launch {
            val failureMessage = ""
            // Hands the token to the listener if it is available; otherwise falls through to the failure callback.
            appLovinSdk?.let {
                try {
                    // Both a null token and a thrown exception fall through to the single failure
                    // callback below.
                    val token = it.adService.bidToken
                    if (token != null) {
                        listener.onBiddingTokenAvailable(token)
                        return@launch
                    }
                } catch (e: Exception) {
                    Log.e(
                        TAG,
                        "Auction - AppLovinAdapterController - Failed to retrieve a valid bidding token: ${e.message}"
                    )
                }
            }

            listener.onBiddingTokenFailure(
                "Auction - AppLovinAdapterController - Failed to retrieve a valid bidding token$failureMessage"
            )
        }
    }

    override fun setTestingMode(isTestingMode: Boolean) {
        // Testing mode is not used by this adapter.
    }
    override fun setLoggingDebug(debugLogs: Boolean) {
        this.debugLogs = debugLogs
    }
    /**
     * This only stores the values, and setAppLovinConsent reads them.
     */
    override fun setDataProtectionPolicy(dataProtection: DataProtectionType, userConsent: Boolean) {
        this.dataProtectionType = dataProtection
        this.consentStatus =
            if (userConsent) DataProtectionConsentStatus.Granted else DataProtectionConsentStatus.Revoked
    }
    override fun setUserId(userId: String) {
        // The user id is not forwarded to AppLovin.
    }
}
