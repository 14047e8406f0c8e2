package com.lorrafen.consent2.agreement.ccpa

import com.lorrafen.consent2.agreement.BaseConsentSettingsImpl
import com.lorrafen.consent2.settings.TaggedEasyRxSharedPrefs
import com.lorrafen.rx.EasyRxPreference
import com.lorrafen.rx.EasyRxSharedPrefs

/**
 * Implementation of CCPA consent settings.
 */
class CcpaConsentSettingsImpl(
    prefs: TaggedEasyRxSharedPrefs,
    private val defaultPrefs: EasyRxSharedPrefs
) : CcpaConsentSettings, BaseConsentSettingsImpl<CcpaConsentState>(
    prefs = prefs,
    defaultConsentState = CcpaConsentState.UNKNOWN,
    consentStateConverter = object : EasyRxPreference.Converter<CcpaConsentState> {
        override fun deserialize(serialized: String): CcpaConsentState {
            return CcpaConsentState.fromInt(serialized.toIntOrNull())
        }

        override fun serialize(value: CcpaConsentState): String {
            return value.value.toString()
        }
    }
) {

    /**
     * Whether CCPA applies to the user.
     *
     * SharedPreference based.
     */
    override val applies: EasyRxPreference<Boolean> = prefs.getBoolean(KEY_CCPA_APPLIES)

    /**
     * IAB CCPA string preference.
     */
    override val iabCcpaString: EasyRxPreference<String> =
        defaultPrefs.getString(KEY_CCPA_STRING)

    /**
     * Preference to storage app's CCPA version identifier.
     * Used to run settings migrations.
     */
    override val ccpaVersion = prefs.getInteger(KEY_CCPA_VERSION, 0)

    init {
        migrateSettings()
    }

    private fun migrateSettings() {
        if (ccpaVersion.get() < CCPA_VERSION_CONSENT_3_5) {
            // move applies flag from default prefs to tagged prefs
            val defaultPrefsCcpaApplies = defaultPrefs.getBoolean(KEY_CCPA_APPLIES)
            if (defaultPrefsCcpaApplies.isSet()) {
                val isApply = defaultPrefsCcpaApplies.get()
                applies.set(isApply)
                defaultPrefsCcpaApplies.delete()
            }
        }
    }
}
