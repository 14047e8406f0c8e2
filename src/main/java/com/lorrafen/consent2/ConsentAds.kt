/*
 * Read-only snapshot of ads consent for ad networks: region, which regulation applies, the CCPA
 * and GDPR states with their IAB strings, the GPP string and section ids, and a per-network
 * answer through isPersonalized.
 */
package com.lorrafen.consent2

import com.lorrafen.ModulesApi
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentState
import com.lorrafen.consent2.agreement.gdpr.GdprConsentState
import com.lorrafen.consent2.applies.Region

@ModulesApi
interface ConsentAds {

    /**
     * Current user Region
     */
    val region: Region

    /**
     * True if GDPR or CCPA applies, or the region is unknown.
     */
    val applies: Boolean

    val ccpaApplies: Boolean

    val ccpaConsentState: CcpaConsentState

    /**
     * IAB CCPA (US privacy) string.
     */
    val ccpaString: String?

    val gdprApplies: Boolean

    val gdprConsentState: GdprConsentState

    /**
     * IAB TCF consent string.
     */
    val tcfString: String?

    /**
     * IAB GPP string.
     */
    val gppString: String?

    /**
     * IAB GPP section ids.
     */
    val gppSid: String?

    /**
     * True if the ad network may use personal data.
     */
    fun isPersonalized(networkName: String): Boolean
}
