package com.lorrafen.consent2.settings

import com.lorrafen.consent2.ConsentSettings
import com.lorrafen.consent2.agreement.agap.AgapConsentSettings
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentSettings
import com.lorrafen.consent2.agreement.easy.EasyConsentSettings
import com.lorrafen.consent2.agreement.gdpr.GdprConsentSettings
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListSettings
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListSettings
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListSettings
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentSettings
import com.lorrafen.consent2.applies.AppliesSettings
import com.lorrafen.consent2.lat.LatSettings
import com.lorrafen.consent2.sync.SyncSettings

/**
 * Provides access to [ConsentSettings] related settings structure.
 */
internal interface ConsentSettingsRouter {

    /** Underlying [ConsentSettings] for local access. */
    val consentSettings: ConsentSettings

    /** [LatSettings] for local access. */
    val latSettings: LatSettings

    /** [AppliesSettings] for local access. */
    val appliesSettings: AppliesSettings

    /** [EasyConsentSettings] for local access. */
    val easyConsentSettings: EasyConsentSettings

    /** [GdprConsentSettings] for local access. */
    val gdprConsentSettings: GdprConsentSettings

    /** [CcpaConsentSettings] for local access. */
    val ccpaConsentSettings: CcpaConsentSettings

    /** [EPrivacyConsentSettings] for local access. */
    val privacyConsentSettings: EPrivacyConsentSettings

    /** [AgapConsentSettings] for local access. */
    val agapConsentSettings: AgapConsentSettings

    /** Provides access to GDPR vendor list settings. */
    val vendorListSettings: VendorListSettings

    /** Provides access to GDPR ads partner list settings. */
    val adsPartnerListSettings: AdsPartnerListSettings

    /** Provides access to ePrivacy analytics list settings. */
    val analyticsListSettings: AnalyticsListSettings

    /** [SyncSettings] for local access. */
    val syncSettings: SyncSettings
}

/**
 * tag for [ConsentSettings] related prefs options.
 */
private const val TAG_SETTINGS_CONSENT = "consent"

/**
 * tag for [LatSettings] related prefs options.
 */
private const val TAG_SETTINGS_LAT = "lat"

/**
 * tag for [AppliesSettings] related prefs options.
 */
private const val TAG_SETTINGS_APPLIES = "applies"

/**
 * tag for [EasyConsentSettings] related prefs options.
 */
private const val TAG_SETTINGS_EASY_CONSENT = "easyConsent"

/**
 * tag for [GdprConsentSettings] related prefs options.
 */
private const val TAG_SETTINGS_GDPR_CONSENT = "gdprConsent"

/**
 * tag for [CcpaConsentSettings] related prefs options.
 */
private const val TAG_SETTINGS_CCPA_CONSENT = "ccpaConsent"

/**
 * tag for [EPrivacyConsentSettings] related prefs options.
 */
private const val TAG_SETTINGS_PRIVACY_CONSENT = "privacyConsent"

/**
 * tag for [AgapConsentSettings] related prefs options.
 */
private const val TAG_SETTINGS_AGAP_CONSENT = "agapConsent"

/**
 * tag for [SyncSettings] related prefs options.
 */
private const val TAG_SETTINGS_SYNC = "sync"

/**
 * Default [SharedPreferences] file name.
 */
private const val SETTINGS_NAME = "com.lorrafen.consent.CONSENT_SETTINGS_V2"
