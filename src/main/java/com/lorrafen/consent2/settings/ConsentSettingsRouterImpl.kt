/*
 * Builds every consent-related settings object once, when the router is constructed, over two
 * stores: a named consent preference file and the app's default preferences. Each object gets its
 * own TaggedEasyRxSharedPrefs tag, so keys from different areas cannot collide inside the shared
 * file. The three list settings are not separate objects but the GDPR and ePrivacy settings seen
 * through other interfaces. Property order matters, because later properties read earlier ones
 * during initialization.
 */
package com.lorrafen.consent2.settings

import android.content.Context
import com.lorrafen.consent2.ConsentSettings
import com.lorrafen.consent2.ConsentSettingsImpl
import com.lorrafen.consent2.agreement.agap.AgapConsentSettings
import com.lorrafen.consent2.agreement.agap.AgapConsentSettingsImpl
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentSettings
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentSettingsImpl
import com.lorrafen.consent2.agreement.easy.EasyConsentSettings
import com.lorrafen.consent2.agreement.easy.EasyConsentSettingsImpl
import com.lorrafen.consent2.agreement.gdpr.GdprConsentSettingsImpl
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListSettings
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListSettings
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListSettings
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentSettings
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentSettingsImpl
import com.lorrafen.consent2.applies.AppliesSettings
import com.lorrafen.consent2.applies.AppliesSettingsImpl
import com.lorrafen.consent2.lat.LatSettings
import com.lorrafen.consent2.lat.LatSettingsImpl
import com.lorrafen.consent2.sync.SyncSettings
import com.lorrafen.consent2.sync.SyncSettingsImpl
import com.lorrafen.extensions.defaultPrefs
import com.lorrafen.extensions.prefs
import com.lorrafen.rx.EasyRxSharedPrefs
import com.google.gson.Gson

/**
 * [ConsentSettingsRouter] impl.
 */
internal class ConsentSettingsRouterImpl(
    context: Context,
    gson: Gson,
) : ConsentSettingsRouter {

    /**
     * One file shared by all tagged settings below; its name equals SETTINGS_NAME in the router
     * interface file.
     */
    private val consentPrefs: EasyRxSharedPrefs =
        context.prefs("com.lorrafen.consent.CONSENT_SETTINGS_V2").let(EasyRxSharedPrefs::create)

    /**
     * Handed to the GDPR, CCPA and AGAP settings as is, with no tag wrapper around it.
     */
    private val defaultPrefs: EasyRxSharedPrefs =
        context.defaultPrefs().let(EasyRxSharedPrefs::create)

    /**
     * Tag "consent" makes every key this object reads "consent_<key>".
     */
    override val consentSettings: ConsentSettings = ConsentSettingsImpl(
        TaggedEasyRxSharedPrefs(
            tag = "consent",
            prefs = consentPrefs
        )
    )

    /**
     * Tag "lat" turns LatSettingsImpl's key "isLatEnabled" into "lat_isLatEnabled".
     */
    override val latSettings: LatSettings = LatSettingsImpl(
        prefs = TaggedEasyRxSharedPrefs(
            tag = "lat",
            prefs = consentPrefs
        )
    )

    override val appliesSettings: AppliesSettings = AppliesSettingsImpl(
        prefs = TaggedEasyRxSharedPrefs(
            tag = "applies",
            prefs = consentPrefs
        )
    )

    /**
     * Tag "easyConsent" keeps these keys apart from the GDPR and CCPA ones in the same file.
     */
    override val easyConsentSettings: EasyConsentSettings = EasyConsentSettingsImpl(
        prefs = TaggedEasyRxSharedPrefs(
            tag = "easyConsent",
            prefs = consentPrefs
        )
    )

    /**
     * Typed as the concrete class so vendorListSettings and adsPartnerListSettings can be assigned
     * from it; it must be initialized before them.
     */
    override val gdprConsentSettings: GdprConsentSettingsImpl = GdprConsentSettingsImpl(
        prefs = TaggedEasyRxSharedPrefs(
            tag = "gdprConsent",
            prefs = consentPrefs
        ),
        defaultPrefs = defaultPrefs,
        gson = gson
    )

    /**
     * Reads from both the tagged consent file and the untagged default preferences.
     */
    override val ccpaConsentSettings: CcpaConsentSettings =
        CcpaConsentSettingsImpl(
            prefs = TaggedEasyRxSharedPrefs(
                tag = "ccpaConsent",
                prefs = consentPrefs
            ),
            defaultPrefs = defaultPrefs
        )

    /**
     * Gets gson but no default preferences, unlike the GDPR and AGAP settings.
     */
    override val privacyConsentSettings: EPrivacyConsentSettings =
        EPrivacyConsentSettingsImpl(
            prefs = TaggedEasyRxSharedPrefs(
                tag = "privacyConsent",
                prefs = consentPrefs
            ),
            gson = gson
        )

    override val agapConsentSettings: AgapConsentSettings =
        AgapConsentSettingsImpl(
            prefs = TaggedEasyRxSharedPrefs(
                tag = "agapConsent",
                prefs = consentPrefs
            ),
            defaultPrefs = defaultPrefs,
            gson = gson
        )

    /**
     * Same instance as gdprConsentSettings, so vendor list data shares the "gdprConsent" tag.
     */
    override val vendorListSettings: VendorListSettings = gdprConsentSettings

    override val adsPartnerListSettings: AdsPartnerListSettings = gdprConsentSettings

    /**
     * This runtime cast runs during construction; if the ePrivacy object does not implement
     * AnalyticsListSettings, creating the router throws ClassCastException.
     */
    override val analyticsListSettings: AnalyticsListSettings = privacyConsentSettings as AnalyticsListSettings

    /**
     * Tag "sync" keeps sync keys apart from the consent keys in the same file.
     */
    override val syncSettings: SyncSettings = SyncSettingsImpl(
        prefs = TaggedEasyRxSharedPrefs(
            tag = "sync",
            prefs = consentPrefs
        )
    )
}
