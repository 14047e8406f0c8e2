/*
 * Holds one snapshot of ad consent inputs (region, CCPA and GDPR states and strings, GPP values,
 * per-network GDPR maps, LAT and ePrivacy flags) and turns them into a per-network personalization
 * answer. isPersonalized tries its rules in a fixed order, and the first rule that matches decides
 * the result.
 */
package com.lorrafen.consent2

import com.lorrafen.consent2.agreement.ccpa.CcpaConsentState
import com.lorrafen.consent2.agreement.gdpr.GdprConsentState
import com.lorrafen.consent2.applies.Region

internal data class ConsentAdsImpl(
    private val isLatEnabled: Boolean,
    override val region: Region,

    override val ccpaApplies: Boolean,
    override val ccpaConsentState: CcpaConsentState,
    override val ccpaString: String?,

    override val gdprApplies: Boolean,
    override val gdprConsentState: GdprConsentState,
    override val tcfString: String?,

    override val gppString: String?,
    override val gppSid: String?,

    private val gdprBoolPartnersConsent: Map<String, Boolean>,
    private val gdprIabPartnersConsent: Map<String, Boolean>,

    private val ePrivacyApplies: Boolean
) : ConsentAds {

    /**
     * An UNKNOWN region counts as regulated even when neither GDPR nor CCPA applies.
     */
    override val applies: Boolean = gdprApplies || ccpaApplies || region == Region.UNKNOWN

    override fun isPersonalized(networkName: String): Boolean {
        // Branch order sets precedence. CCPA is checked before LAT, so with CCPA applying and
        // doNotSellMyData false the result is true even with LAT on. LAT blocks only when ePrivacy
        // does not apply.
        return when {
            ccpaApplies -> {
                /**
                 * Do not sell my data missing or false -> allowed to use personal data
                 */
                !ccpaConsentState.doNotSellMyData
            }
            isLatEnabled && !ePrivacyApplies -> false
            gdprApplies -> {
                if (gdprConsentState == GdprConsentState.REJECTED) {
                    false
                } else {
                    // The bool map is checked before the IAB map, so its entry wins. A network in
                    // neither map gets false.
                    gdprBoolPartnersConsent[networkName]
                        ?: gdprIabPartnersConsent[networkName]
                        ?: false
                }
            }
            // At this point GDPR and CCPA are both false, so the else branch is reached only when
            // the region is UNKNOWN.
            !applies -> true
            else -> false
        }
    }

    /**
     * ePrivacyApplies is not printed.
     */
    override fun toString(): String {
        return "ConsentAds" +
                "\nisLatEnabled=$isLatEnabled, region=$region, applies=$applies (gdpr=$gdprApplies, ccpa=$ccpaApplies), " +
                "\nccpaConsentState=$ccpaConsentState, ccpaString=$ccpaString, " +
                "\ngdprConsentState=$gdprConsentState, tcfString=$tcfString, " +
                "\ngppString=$gppString, " +
                "\ngppSid=$gppSid, " +
                "\ngdprBoolPartnersConsent=$gdprBoolPartnersConsent," +
                "\ngdprIabPartnersConsent=$gdprIabPartnersConsent"
    }
}
