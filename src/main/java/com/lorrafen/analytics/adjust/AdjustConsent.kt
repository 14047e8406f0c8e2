/*
 * Turns a ConsentAnalytics snapshot into two string flags for Adjust. The EEA flag is "1" only
 * when the region is exactly Region.EU. The consent flag is "1" only when consent is personalized
 * for AnalyticsService.ADJUST.
 */
package com.lorrafen.analytics.adjust

import com.lorrafen.analytics.AnalyticsService
import com.lorrafen.consent2.ConsentAnalytics
import com.lorrafen.consent2.applies.Region

/**
 * Adjust specific consent representation.
 * Based on {@link ConsentAnalytics}
 */
internal data class AdjustConsent(
    val eeaValue: String,
    val consentValue: String,
) {
    companion object {
        private const val TRUE = "1"
        private const val FALSE = "0"

        /**
         * Converts [ConsentAnalytics] to Adjust specific consent representation.
         *
         * @param consent source object
         * @return Adjust specific consent representation
         */
        fun fromConsentAnalytics(consent: ConsentAnalytics) = AdjustConsent(
            // EEA flag should be "1" for true and "0" for false.
            eeaValue = if (consent.region == Region.EU) TRUE else FALSE,

            // Consent flag should be "1" for true and "0" for false.
            consentValue = when {
                // Every other outcome maps to "0", including any region other than EU for the EEA
                // flag.
                consent.isPersonalized(AnalyticsService.ADJUST) -> TRUE
                else -> FALSE
            },
        )
    }
}
