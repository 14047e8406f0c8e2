package com.lorrafen.consent2.agreement.gdpr.adspartnerlist

/**
 * IAB ads partner data.
 *
 * @param name          Partner name.
 * @param vendorId      Partner id in IAB.
 * @param agapId        Partner id in agap.
 */
data class AdsIabPartnerData(
    val name: String,
    val vendorId: Int,
    val agapId: Int?
)
