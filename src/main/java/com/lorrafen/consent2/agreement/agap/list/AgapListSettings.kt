/*
 * Persisted values that let the provider skip reparsing: the stored count is reused only while the
 * stored version matches the app's current version code.
 */
package com.lorrafen.consent2.agreement.agap.list

import com.lorrafen.rx.EasyRxPreference

interface AgapListSettings {

    /**
     * Number of AGAP partners parsed from assets
     */
    val agapVendorsCount: EasyRxPreference<Int>

    /**
     * App version code where AGAP file has been parsed last time
     */
    val agapListVersionName: EasyRxPreference<String>
}
