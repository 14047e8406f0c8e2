/*
 * Immutable analytics consent snapshot. It answers per analytics service from either the CCPA
 * state or the consent map.
 */
package com.lorrafen.consent2

import com.lorrafen.analytics.AnalyticsService
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentState
import com.lorrafen.consent2.applies.Region

internal data class ConsentAnalyticsImpl(
    override val consentFlowCompleted: Boolean,
    override val region: Region,
    override val ccpaApplies: Boolean,
    private val ccpaConsentState: CcpaConsentState,
    override val consentMap: Map<AnalyticsService, Boolean>
) : ConsentAnalytics {

    /**
     * When CCPA applies, consentMap is ignored and every service gets the same answer from
     * doNotSellMyData.
     */
    override fun isPersonalized(analytics: AnalyticsService): Boolean {
        return if (ccpaApplies) {
            /**
             * Do not sell my data missing or false -> allowed to use personal data
             */
            !ccpaConsentState.doNotSellMyData
        } else {
            // A service missing from the map is treated as not consented.
            consentMap[analytics] ?: false
        }
    }

    override fun toString(): String {
        return "ConsentAnalytics" +
                "\nconsentFlowCompleted=$consentFlowCompleted, " +
                "\nregion=$region, " +
                "\nccpaApplies=$ccpaApplies, " +
                "\nccpaConsentState=$ccpaConsentState, " +
                "\nconsentMap=$consentMap"
    }
}
