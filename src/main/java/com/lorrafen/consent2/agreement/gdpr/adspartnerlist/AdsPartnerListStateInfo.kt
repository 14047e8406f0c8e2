/*
 * Consent of each non-IAB (bool) ads partner, keyed by partner name.
 */
package com.lorrafen.consent2.agreement.gdpr.adspartnerlist

internal data class AdsPartnerListStateInfo(
    val boolPartnersConsent: Map<String, Boolean>
) {
    fun deepCopy(): AdsPartnerListStateInfo = copy(boolPartnersConsent = boolPartnersConsent.toMap())
}
