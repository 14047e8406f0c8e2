/*
 * Exposes static entry points that native code uses to initialize UlamSDK and set the user id,
 * debug logging and GDPR or CCPA consent. Each entry point delegates directly to UlamSDK. The
 * initialization result comes back only through the two external functions at the end.
 */
package com.velsavio.ulamcppwrapper

import android.content.Context
import com.velsavio.ulamandroidsdk.UlamSDK
import com.velsavio.ulamandroidsdk.privacy.DataProtectionType
import kotlin.jvm.JvmStatic

object ULAMWrapper {
    @JvmStatic
    fun setupULAM(context: Context) {
        UlamSDK.initialize(context, object : UlamSDK.SDKInitializationListener {
            override fun onInitializationCompleted() {
                onULAMInitialised()
            }

            override fun onInitializationFailed(error: Error) {
                // A null message is sent as an empty string to match the non-null external
                // parameter.
                onULAMFailedToInitialise(error.message ?: "")
            }
        })
    }

    @JvmStatic
    fun setUserId(userId: String) {
        UlamSDK.setUserId(userId)
    }

    @JvmStatic
    fun setLoggingDebug(enabled: Boolean) {
        UlamSDK.setLoggingDebug(enabled)
    }

    @JvmStatic
    fun setGDPRDataProtection(consent: Boolean) {
        // The Boolean is passed unchanged, and DataProtectionConsentStatus plays no part in this
        // mapping.
        UlamSDK.setDataProtectionPolicy(DataProtectionType.GDPR, consent)
    }

    @JvmStatic
    fun setCCPADataProtection(consent: Boolean) {
        UlamSDK.setDataProtectionPolicy(DataProtectionType.CCPA, consent)
    }

    external fun onULAMInitialised()
    external fun onULAMFailedToInitialise(error: String)
}
