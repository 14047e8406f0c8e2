/*
 * Builds consent-state snapshots keyed by boolean partner name. Accept-all and reject-all share
 * createInfo, which maps every partner to one flag. createUpdatedInfo carries earlier choices onto
 * a new partner list.
 */
package com.lorrafen.consent2.agreement.gdpr.adspartnerlist

internal object AdsPartnerListStateInfoHelperImpl : AdsPartnerListStateInfoHelper {

    override fun createAcceptAllInfo(boolPartnerList: List<AdsBoolPartnerData>): AdsPartnerListStateInfo {
        return createInfo(boolPartnerList, true)
    }

    override fun createRejectAllInfo(boolPartnerList: List<AdsBoolPartnerData>): AdsPartnerListStateInfo {
        return createInfo(boolPartnerList, false)
    }

    override fun createEmptyInfo(): AdsPartnerListStateInfo {
        return AdsPartnerListStateInfo(boolPartnersConsent = mapOf())
    }

    override fun createUpdatedInfo(
        oldAdsPartnerListStateInfo: AdsPartnerListStateInfo,
        agapPartnersConsent: Map<Int, Boolean>,
        newBoolPartnerList: List<AdsBoolPartnerData>
    ): AdsPartnerListStateInfo {
        val oldBoolPartnersConsent = oldAdsPartnerListStateInfo.boolPartnersConsent
        // Each partner takes its consent from its current name in the old map, then from an old
        // name found there, then from the agap consent for its agapId, and finally false. Example:
        // a partner renamed from A to B with old map {A=true} gets B=true. Names missing from the
        // new list are dropped.
        return AdsPartnerListStateInfo(
            boolPartnersConsent = newBoolPartnerList.associate { partnerData ->
                partnerData.name to (
                        oldBoolPartnersConsent[partnerData.name]
                            ?: oldBoolPartnersConsent[partnerData.oldNames.intersect(oldBoolPartnersConsent.keys).firstOrNull()]
                            ?: agapPartnersConsent[partnerData.agapId]
                            ?: false
                        )
            }
        )
    }

    private fun createInfo(boolPartnerList: List<AdsBoolPartnerData>, isAccepted: Boolean): AdsPartnerListStateInfo {
        return AdsPartnerListStateInfo(
            boolPartnersConsent = boolPartnerList.associate { it.name to isAccepted }
        )
    }
}
