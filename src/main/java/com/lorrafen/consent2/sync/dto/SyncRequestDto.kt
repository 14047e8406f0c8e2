/*
 * Immutable model of a consent sync request: app and module version strings, an optional general
 * consent, and a required ads consent block holding optional GDPR and CCPA parts, serialized by
 * SyncRequestSerializer.
 */
package com.lorrafen.consent2.sync.dto

data class SyncRequestDto(
    val consentEasyData: ConsentEasyDto?,
    val consentAdsData: ConsentAdsDto,
    val appVersion: String,
    val buildNumber: String,
    val osVersion: String,
    val moduleVersion: String,
    val moduleType: String,
) {

    data class ConsentEasyDto(val state: Int, val date: String)

    data class ConsentAdsDto(
        val gdprData: GdprDto?,
        val ccpaData: CcpaDto?,
        val agapConsent: String,
        val region: Int,
        val lat: Int
    ) {
        /**
         * Partner maps hold integer values per key; a null analytics map is omitted from the JSON.
         */
        data class GdprDto(
            val vendorListVersion: Int,
            val language: String,
            val purposeConsents: String,
            val purposeLegitimateInterests: String,
            val vendorConsents: String,
            val vendorLegitimateInterests: String,
            val adsPartnerListData: Map<String, Int>,
            val analyticsPartnerListData: Map<String, Int>?,
            val date: String,
        )

        data class CcpaDto(val isDoNotSellMyDataEnabled: Int, val date: String)
    }
}
