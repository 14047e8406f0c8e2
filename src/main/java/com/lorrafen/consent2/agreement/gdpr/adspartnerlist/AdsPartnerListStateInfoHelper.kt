/*
 * Creates AdsPartnerListStateInfo values that map boolean partner names to consent: all accepted,
 * all rejected, empty, or carried over from an older state with agap consents as fallback.
 */
package com.lorrafen.consent2.agreement.gdpr.adspartnerlist

internal interface AdsPartnerListStateInfoHelper {

    fun createAcceptAllInfo(boolPartnerList: List<AdsBoolPartnerData>): AdsPartnerListStateInfo

    fun createRejectAllInfo(boolPartnerList: List<AdsBoolPartnerData>): AdsPartnerListStateInfo

    fun createEmptyInfo(): AdsPartnerListStateInfo

    fun createUpdatedInfo(
        oldAdsPartnerListStateInfo: AdsPartnerListStateInfo,
        agapPartnersConsent: Map<Int, Boolean>,
        newBoolPartnerList: List<AdsBoolPartnerData>
    ): AdsPartnerListStateInfo

}
