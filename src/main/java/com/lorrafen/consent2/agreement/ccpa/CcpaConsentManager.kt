package com.lorrafen.consent2.agreement.ccpa

import com.lorrafen.consent2.agreement.BaseConsentManager

/**
 * Interface for CCPA consent management.
 */
interface CcpaConsentManager : BaseConsentManager<CcpaConsentState> {

    /**
     * IAB CCPA string.
     */
    var ccpaString: String

    /**
     * Force CCPA consent string update.
     */
    fun forceUpdateConsentString()

    /**
     * Clears ccpa-consent-related data.
     */
    fun clear()

    /**
     * Resets [BaseConsentState] to "UNKNOWN" state and clears IAB CCPA string.
     */
    fun resetConsentState()
}
