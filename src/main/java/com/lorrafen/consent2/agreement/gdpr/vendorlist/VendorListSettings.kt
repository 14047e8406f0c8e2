/*
 * Groups the persisted reactive preferences for the cached vendor list's version, specification,
 * language, requested language and vendor count.
 */
package com.lorrafen.consent2.agreement.gdpr.vendorlist

import com.lorrafen.rx.EasyRxPreference

internal interface VendorListSettings {
    val vendorListVersion: EasyRxPreference<Int>
    val vendorListSpecification: EasyRxPreference<Int>
    val vendorListLanguage: EasyRxPreference<String>
    val vendorListRequestedLanguage: EasyRxPreference<String>
    val vendorsCount: EasyRxPreference<Int>
}
