/*
 * Turns the ads partner list into a map from partner name to a personalization flag, using the
 * consent bits of each partner's matching vendor. A partner whose vendorId matches no vendor in
 * vendorListData is dropped from the map rather than mapped to false.
 */
package com.lorrafen.consent2.agreement.gdpr.iab

import androidx.annotation.RestrictTo
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsIabPartnerData
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListData
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListStateInfo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal object GdprIabPartnerConsentUtils {

    fun create(
        iabPartnerList: List<AdsIabPartnerData>,
        vendorListData: VendorListData,
        vendorListStateInfo: VendorListStateInfo
    ): Map<String, Boolean> = iabPartnerList.mapNotNull { iabPartnerData ->
        val vendorData = vendorListData.vendors.find { it.id == iabPartnerData.vendorId }
        // The vendor lookup is a linear search that takes the first vendor with a matching id.
        if (vendorData != null) {
            val personalization = isPersonalized(
                hasVendorConsent = vendorListStateInfo.vendors.get(iabPartnerData.vendorId),
                hasLegIntVendorConsent = vendorListStateInfo.legIntVendors.get(
                    iabPartnerData.vendorId
                ),
                legIntPurposesCount = vendorData.legIntPurposes.size
            )
            // If two partners share a name, toMap keeps the value of the later one.
            iabPartnerData.name to personalization
        } else {
            null
        }
    }.toMap()

    /**
     * Vendor consent is always required; the leg-int bit only decides the result when the vendor
     * declares leg-int purposes.
     */
    private fun isPersonalized(
        hasVendorConsent: Boolean,
        hasLegIntVendorConsent: Boolean,
        legIntPurposesCount: Int
    ): Boolean = when {
        // No consent at all
        !hasVendorConsent -> false
        // Leg purposes are empty - use consent from purposes
        legIntPurposesCount == 0 -> true
        // Has leg-purposes
        else -> hasLegIntVendorConsent
    }
}
