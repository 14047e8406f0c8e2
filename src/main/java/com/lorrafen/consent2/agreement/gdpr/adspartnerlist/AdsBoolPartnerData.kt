package com.lorrafen.consent2.agreement.gdpr.adspartnerlist

/**
 * Boolean consent partner data.
 *
 * @param name          Current partner name.
 * @param oldNames      Old partner names if changed.
 * @param titleResId    Partner title string res id.
 * @param descriptionResId Partner description string res id.
 * @param privacyPolicyUrl Partner privacy policy url.
 * @param agapId        Partner id in agap.
 */
data class AdsBoolPartnerData(
    val name: String,
    val oldNames: Set<String>,
    val titleResId: Int,
    val descriptionResId: Int,
    val privacyPolicyUrl: String,
    val agapId: Int?
)
