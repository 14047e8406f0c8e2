/*
 * Declares the preference keys and the four stored values the applies module keeps: the region,
 * where it came from, and the server's vendor-list version and specification.
 */
package com.lorrafen.consent2.applies

import com.lorrafen.rx.EasyRxPreference

/**
 * These strings are the stored keys, so renaming one loses the values already saved under it.
 */
internal const val KEY_REGION = "region"
internal const val KEY_REGION_SOURCE = "region_source"
internal const val KEY_SERVER_GDPR_VENDOR_LIST_VERSION = "serverGdprVendorListVersion"
internal const val KEY_SERVER_GDPR_VENDOR_LIST_SPECIFICATION =
    "serverGdprVendorListSpecification"

/**
 * Stored region and GDPR vendor list settings
 */
internal interface AppliesSettings {
    val region: EasyRxPreference<Region>
    val regionSource: EasyRxPreference<RegionSource>
    val serverGdprVendorListVersion: EasyRxPreference<Int>
    val serverGdprVendorListSpecification: EasyRxPreference<Int>
}
