/*
 * Keeps ironSource's start-up state in the base adapter's fields on a single object, so the state
 * lasts for the whole process. init records the listener and start time. It refuses a repeated
 * start or a start without a context. Otherwise it starts ironSource and reports success with the
 * elapsed seconds. The consent and user id setters call ironSource directly and do not check
 * isInitialized.
 */
package com.velsavio.ulamandroidsdk

import com.ironsource.mediationsdk.IronSource
import com.velsavio.ulamandroidsdk.base.BaseSDKWaterfallAdapter
import com.velsavio.ulamandroidsdk.base.IBaseNetworkInitializationListener
import com.velsavio.ulamandroidsdk.base.IBaseNetworkInitializationListener.FailureReason
import com.velsavio.ulamandroidsdk.base.IBaseNetworkInitializationListener.InitializationFailure
import com.velsavio.ulamandroidsdk.configurations.models.Network
import com.velsavio.ulamandroidsdk.parameters.InitParameters
import com.velsavio.ulamandroidsdk.privacy.DataProtectionConsentStatus
import com.velsavio.ulamandroidsdk.privacy.DataProtectionType
import com.velsavio.ulamandroidsdk.utils.AdapterUtils

/**
 * Controls the IronSource network adapter: ironSource in its demand-only mode, for interstitials.
 * Consent and the user id go to ironSource as they are set.
 */
object IronSourceAdapterController : BaseSDKWaterfallAdapter() {
    override val networkName: String = Network.IronSource.name

    override fun init(initParameters: InitParameters, listener: IBaseNetworkInitializationListener?) {
        this.listener = listener
        // The start time is set before the checks, so a refused start also reports its latency,
        // which is close to zero.
        initStartTime = System.currentTimeMillis()
        val context = initParameters.context
        // An earlier start takes precedence over a missing context: when both hold, the reason
        // given is NetworkAlreadyInitialized.
        if (isInitialized || context == null) {
            val reason = if (isInitialized) FailureReason.NetworkAlreadyInitialized else FailureReason.ContextNotAvailable
            listener?.onNetworkSDKFailedToInitialize(networkName, AdapterUtils.timeIntervalInSeconds(initStartTime), InitializationFailure(reason))
            return
        }
        // Only starts that get past the checks are counted.
        initializationAttempts += 1
        appKey = initParameters.appKey
        IronSource.initISDemandOnly(context, appKey, IronSource.AD_UNIT.INTERSTITIAL)
        // Success is reported as soon as initISDemandOnly returns; no callback from ironSource is
        // awaited.
        isInitialized = true
        listener?.onNetworkSDKInitialized(networkName, AdapterUtils.timeIntervalInSeconds(initStartTime))
    }

    /**
     * Testing mode has no effect on this network.
     */
    override fun setTestingMode(isTestingMode: Boolean) {}

    override fun setLoggingDebug(debugLogs: Boolean) {
        // The flag is only stored here; it is not passed to ironSource.
        this.debugLogs = debugLogs
    }

    /**
     * GDPR consent is ironSource's consent; CCPA's is its "do_not_sell" metadata, the inverse.
     */
    override fun setDataProtectionPolicy(dataProtection: DataProtectionType, userConsent: Boolean) {
        dataProtectionType = dataProtection
        // The policy and the Granted or Revoked status are recorded for both GDPR and CCPA before
        // the value is forwarded.
        consentStatus = if (userConsent) DataProtectionConsentStatus.Granted else DataProtectionConsentStatus.Revoked
        when (dataProtection) {
            DataProtectionType.GDPR -> IronSource.setConsent(userConsent)
            // The string is inverted: userConsent false sends "true".
            DataProtectionType.CCPA -> IronSource.setMetaData("do_not_sell", (!userConsent).toString())
        }
    }

    override fun setUserId(userId: String) {
        IronSource.setUserId(userId)
    }
}
