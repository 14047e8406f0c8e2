/*
 * Defines the integer view types that tag partner list rows, under a source-only IntDef so lint
 * can check Int arguments against this set.
 */
package com.lorrafen.consent2.ui.adpreferences.partners

import androidx.annotation.IntDef

@IntDef(
    PartnerViewType.HEADER,
    PartnerViewType.IAB_PARTNER_HEADER,
    PartnerViewType.IAB_PARTNER,
    PartnerViewType.OTHER_PARTNER_HEADER,
    PartnerViewType.OTHER_PARTNER,
    PartnerViewType.ANALYTICS_PARTNER_HEADER,
    PartnerViewType.ANALYTICS_PARTNER,
    PartnerViewType.GAP,
    PartnerViewType.AGAP_PARTNER
)
@Retention(AnnotationRetention.SOURCE)
internal annotation class PartnerViewType {
    companion object {
        /**
         * Each value tags one kind of row, so the constants must stay distinct.
         */
        const val HEADER = 1
        const val IAB_PARTNER_HEADER = 2
        const val IAB_PARTNER = 3
        const val OTHER_PARTNER_HEADER = 4
        const val OTHER_PARTNER = 5
        const val ANALYTICS_PARTNER_HEADER = 6
        const val ANALYTICS_PARTNER = 7
        const val GAP = 8
        const val AGAP_PARTNER = 9

        /**
         * Returns HEADER and every single-partner type, leaving out section headers and GAP; a new
         * partner type joins this set only if added here.
         */
        fun cardTypes(): Set<Int> = setOf(HEADER, IAB_PARTNER, OTHER_PARTNER, ANALYTICS_PARTNER, AGAP_PARTNER)
    }
}
