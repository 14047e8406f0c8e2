/*
 * Persists the ads partner list version last recorded as seen.
 */
package com.lorrafen.consent2.agreement.gdpr.adspartnerlist

import com.lorrafen.rx.EasyRxPreference

internal interface AdsPartnerListSettings {
    val adsPartnerListVersion: EasyRxPreference<Int>
}
