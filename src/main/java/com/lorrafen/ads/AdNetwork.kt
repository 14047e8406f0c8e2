/*
 * The ad networks the game's ads run on, as shown for GDPR ads consent. A network with an IAB
 * vendor id is an IAB partner, whose consent follows the TCF vendor selection; the others are bool
 * partners with their own title, description and privacy policy. A network with neither is not
 * shown for consent.
 */
package com.lorrafen.ads

import androidx.annotation.StringRes
import com.lorrafen.consent2.R

enum class AdNetwork(
    val networkName: String,
    val iabVendorId: Int? = null,
    val agapId: Int? = null,
    val oldValues: Set<String> = emptySet(),
    @StringRes val titleResId: Int? = null,
    @StringRes val descriptionResId: Int? = null,
    val privacyPolicyUrl: String = ""
) {
    ADMOB("admob", iabVendorId = 755),
    APPLOVIN(
        "applovin",
        agapId = 2878,
        titleResId = R.string.eb_consent_ads_partner_applovin,
        descriptionResId = R.string.eb_consent_ads_partner_applovin_dsc,
        privacyPolicyUrl = "https://www.applovin.com/privacy/"
    ),
    IRONSOURCE(
        "ironsource",
        titleResId = R.string.eb_consent_ads_partner_ironsource,
        descriptionResId = R.string.eb_consent_ads_partner_ironsource_dsc,
        privacyPolicyUrl = "https://www.is.com/privacy-policy/"
    ),
    UNITY_ADS(
        "unityads",
        titleResId = R.string.eb_consent_ads_partner_unityads,
        descriptionResId = R.string.eb_consent_ads_partner_unityads_dsc,
        privacyPolicyUrl = "https://unity.com/legal/privacy-policy"
    );

    fun isIabPartner(): Boolean = iabVendorId != null

    fun isConsentable(): Boolean = isIabPartner() || (titleResId != null && descriptionResId != null)
}
