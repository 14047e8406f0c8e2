/*
 * Declares builders that derive a VendorListStateInfo from vendor list data for accept-all,
 * reject-all and empty choices, and one that rebuilds an older info against new list data using
 * the consent state.
 */
package com.lorrafen.consent2.agreement.gdpr.vendorlist

import com.lorrafen.consent2.agreement.gdpr.GdprConsentState

internal interface VendorListStateInfoHelper {
    fun createAcceptAllInfo(vendorListData: VendorListData): VendorListStateInfo
    fun createRejectAllInfo(vendorListData: VendorListData): VendorListStateInfo
    fun createEmptyInfo(vendorListData: VendorListData): VendorListStateInfo
    fun createUpdatedInfo(
        state: GdprConsentState,
        oldInfo: VendorListStateInfo,
        newVendorListData: VendorListData
    ): VendorListStateInfo
}
