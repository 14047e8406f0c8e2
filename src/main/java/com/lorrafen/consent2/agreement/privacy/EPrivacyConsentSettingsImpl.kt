/*
 * ePrivacy consent settings over the tagged consent preferences, also serving as the analytics
 * list settings. The consent maps are stored as Gson JSON keyed by AnalyticsData name.
 */
package com.lorrafen.consent2.agreement.privacy

import com.lorrafen.consent2.agreement.BaseConsentSettingsImpl
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListSettings
import com.lorrafen.consent2.settings.TaggedEasyRxSharedPrefs
import com.lorrafen.rx.EasyRxPreference
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * One object backs both EPrivacyConsentSettings and AnalyticsListSettings on the same prefs. It
 * passes UNKNOWN as defaultConsentState and a text converter for the state to the base class.
 */
internal class EPrivacyConsentSettingsImpl(
    prefs: TaggedEasyRxSharedPrefs,
    private val gson: Gson
) : EPrivacyConsentSettings, AnalyticsListSettings,
    BaseConsentSettingsImpl<EPrivacyConsentState>(
        prefs = prefs,
        defaultConsentState = EPrivacyConsentState.UNKNOWN,
        consentStateConverter = object : EasyRxPreference.Converter<EPrivacyConsentState> {
            override fun deserialize(serialized: String): EPrivacyConsentState {
                // Text that is not an integer gives null, and fromInt(null) matches no state. So
                // "abc", and an unknown number such as "7", both read back as UNKNOWN.
                return EPrivacyConsentState.fromInt(serialized.toIntOrNull())
            }

            override fun serialize(value: EPrivacyConsentState): String {
                // Stores the enum's int value as text, e.g. PARTIAL becomes "3", which deserialize
                // maps back to PARTIAL.
                return value.value.toString()
            }
        }
    ) {

    // Each read of this property calls getMapObject again. The anonymous TypeToken subclass keeps
    // the full Map<AnalyticsData, Boolean> type at runtime, so Gson can rebuild keys and values.
    override val analyticsPurposesConsent: EasyRxPreference<Map<AnalyticsData, Boolean>>
        get() = getMapObject("analyticsPurposesConsent", gson, object : TypeToken<Map<AnalyticsData, Boolean>>() {})

    override val analyticsLegIntConsent: EasyRxPreference<Map<AnalyticsData, Boolean>>
        get() = getMapObject("analyticsLegIntConsent", gson, object : TypeToken<Map<AnalyticsData, Boolean>>() {})

    // The analytics list version is a plain integer preference kept beside the consent maps.
    override val analyticsListVersion: EasyRxPreference<Int>
        get() = prefs.getInteger("analyticsListVersion")
}
