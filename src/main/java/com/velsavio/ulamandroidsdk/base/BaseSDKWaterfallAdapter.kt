package com.velsavio.ulamandroidsdk.base

import com.velsavio.ulamandroidsdk.parameters.InitParameters
import com.velsavio.ulamandroidsdk.privacy.DataProtectionConsentStatus
import com.velsavio.ulamandroidsdk.privacy.DataProtectionType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * A network's adapter (a Kotlin object, one for each network) and the state of its initialisation:
 * the SDK's start, consent, debug logging and user id.
 */
abstract class BaseSDKWaterfallAdapter {
    abstract val networkName: String

    internal var isInitialized = false
    internal var listener: IBaseNetworkInitializationListener? = null
    internal var initStartTime = 0L
    internal var initializationAttempts = 0
    internal var appKey = ""
    internal var debugLogs = false
    internal var dataProtectionType: DataProtectionType? = null
    internal var consentStatus = DataProtectionConsentStatus.Unknown
    internal val coroutineScope = CoroutineScope(Dispatchers.Default)

    abstract fun init(initParameters: InitParameters, listener: IBaseNetworkInitializationListener?)
    abstract fun setTestingMode(isTestingMode: Boolean)
    abstract fun setLoggingDebug(debugLogs: Boolean)
    abstract fun setDataProtectionPolicy(dataProtection: DataProtectionType, userConsent: Boolean)
    abstract fun setUserId(userId: String)
}
