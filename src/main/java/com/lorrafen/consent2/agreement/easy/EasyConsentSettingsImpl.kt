/*
 * Easy consent settings over tagged shared preferences.
 */
package com.lorrafen.consent2.agreement.easy

import com.lorrafen.consent2.agreement.BaseConsentSettingsImpl
import com.lorrafen.consent2.settings.TaggedEasyRxSharedPrefs
import com.lorrafen.rx.EasyRxPreference

/**
 * Implementation of Easy consent settings; the state is stored as its int value.
 */
internal class EasyConsentSettingsImpl(
    prefs: TaggedEasyRxSharedPrefs
) : EasyConsentSettings, BaseConsentSettingsImpl<EasyConsentState>(
    prefs = prefs,
    defaultConsentState = EasyConsentState.UNKNOWN,
    consentStateConverter = object : EasyRxPreference.Converter<EasyConsentState> {
        override fun deserialize(serialized: String): EasyConsentState {
            return EasyConsentState.fromInt(serialized.toIntOrNull())
        }

        override fun serialize(value: EasyConsentState): String {
            return value.value.toString()
        }
    }
)
