/*
 * The GDPR consent choices beside the state: the TCF purpose and vendor selection and the consent
 * of the non-IAB ads partners. Either part is null while it has not been stored.
 */
package com.lorrafen.consent2.agreement.gdpr

import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListStateInfo
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListStateInfo

internal data class GdprConsentStateInfo(
    val vendorListStateInfo: VendorListStateInfo?,
    val adsPartnerListStateInfo: AdsPartnerListStateInfo?
) {
    fun deepCopy(): GdprConsentStateInfo = copy(
        vendorListStateInfo = vendorListStateInfo?.deepCopy(),
        adsPartnerListStateInfo = adsPartnerListStateInfo?.deepCopy()
    )
}
