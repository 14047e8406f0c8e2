/*
 * AGAP consent settings over the tagged consent preferences. The consent string is the IAB
 * additional consent string, kept in the default preferences under IABTCF_AddtlConsent where ad
 * SDKs read it.
 */
package com.lorrafen.consent2.agreement.agap

import com.lorrafen.consent2.agreement.BaseConsentSettingsImpl
import com.lorrafen.consent2.settings.TaggedEasyRxSharedPrefs
import com.lorrafen.rx.EasyRxPreference
import com.lorrafen.rx.EasyRxSharedPrefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Only agapConsentString uses this key. It is read from defaultPrefs, while every other field here
 * is read from the tagged prefs.
 */
private const val KEY_AGAP_CONSENT_STRING = "IABTCF_AddtlConsent"

/**
 * The state field is handled by BaseConsentSettingsImpl through the converter below. Each property
 * getter calls into prefs, defaultPrefs or getMapObject on every access instead of holding a
 * handle.
 */
internal class AgapConsentSettingsImpl(
    prefs: TaggedEasyRxSharedPrefs,
    private val defaultPrefs: EasyRxSharedPrefs,
    private val gson: Gson
) : AgapConsentSettings, BaseConsentSettingsImpl<AgapConsentState>(
    prefs = prefs,
    defaultConsentState = AgapConsentState.UNKNOWN,
    consentStateConverter = object : EasyRxPreference.Converter<AgapConsentState> {
        override fun deserialize(serialized: String): AgapConsentState {
            // A stored value that is not an integer, or that matches no state, reads back as
            // UNKNOWN. For example "3" gives PARTIAL and "x" gives UNKNOWN.
            return AgapConsentState.fromInt(serialized.toIntOrNull())
        }

        override fun serialize(value: AgapConsentState): String {
            // Writes the enum's int, for example REJECTED as "2", which deserialize parses back.
            return value.value.toString()
        }
    }
) {

    // Reads -1 when nothing is stored, the same unknown-version value that AgapConsentStateInfo
    // uses.
    override val version: EasyRxPreference<Int>
        get() = prefs.getInteger("version", -1)

    override val agapConsentString: EasyRxPreference<String>
        get() = defaultPrefs.getString(KEY_AGAP_CONSENT_STRING)

    override val agapConsentStringSpecification: EasyRxPreference<Int>
        get() = prefs.getInteger("agapConsentStringSpecification")

    // Stored as JSON through gson, keyed by AGAP partner id. The TypeToken lets gson restore the
    // Int keys and Boolean values when reading.
    override val agapPartnerConsent: EasyRxPreference<Map<Int, Boolean>>
        get() = getMapObject("agapPartnerConsent", gson, object : TypeToken<Map<Int, Boolean>>() {})

    override val agapMigrationDone: EasyRxPreference<Boolean>
        get() = prefs.getBoolean("agapMigrationDone")

    override val agapVendorsCount: EasyRxPreference<Int>
        get() = prefs.getInteger("agapVendorsCount")

    override val agapListVersionName: EasyRxPreference<String>
        get() = prefs.getString("agapListVersionName")
}
