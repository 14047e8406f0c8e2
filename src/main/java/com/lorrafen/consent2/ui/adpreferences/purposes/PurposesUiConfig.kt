/*
 * Declares how the purposes screen turns vendor list data into what it shows: feature entries,
 * plus list items for purposes and special purposes that also draw on the cached ad preferences.
 */
package com.lorrafen.consent2.ui.adpreferences.purposes

import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListData
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsCache
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem

/**
 * The purpose builders return BaseListItem lists ready for the adapter, while features come back
 * as FeatureItemData.
 */
internal interface PurposesUiConfig {

    /**
     * Get features data
     */
    fun createFeaturesData(vendorList: VendorListData): List<FeatureItemData>

    /**
     * Get purposes data
     */
    fun createPurposesData(
        vendorList: VendorListData,
        adPrefsCache: AdPrefsCache,
        expandLegIntPurposes: Boolean,
    ): List<BaseListItem>

    /**
     * Get special purposes data
     */
    fun createSpecialPurposesData(
        vendorList: VendorListData,
        adPrefsCache: AdPrefsCache,
        expandLegIntPurposes: Boolean,
    ): List<BaseListItem>
}
