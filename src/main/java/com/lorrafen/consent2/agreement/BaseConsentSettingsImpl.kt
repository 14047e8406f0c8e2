/*
 * Implements BaseConsentSettings over tagged shared preferences under the fixed keys state,
 * lastModifiedTimestamp and firstModifiedTimestamp. Each getter builds a preference object on
 * every access, and state falls back to the given default. Subclasses use getMapObject to persist
 * maps as Gson JSON.
 */
package com.lorrafen.consent2.agreement

import com.lorrafen.consent2.settings.TaggedEasyRxSharedPrefs
import com.lorrafen.rx.EasyRxPreference
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

abstract class BaseConsentSettingsImpl<ConsentState : BaseConsentState>(
    protected val prefs: TaggedEasyRxSharedPrefs,
    protected val defaultConsentState: ConsentState,
    protected val consentStateConverter: EasyRxPreference.Converter<ConsentState>
) : BaseConsentSettings<ConsentState> {

    override val state: EasyRxPreference<ConsentState>
        get() = prefs.getObject("state", defaultConsentState, consentStateConverter)

    override val lastModifiedTimestamp: EasyRxPreference<Long>
        get() = prefs.getLong("lastModifiedTimestamp")

    override val firstModifiedTimestamp: EasyRxPreference<Long>
        get() = prefs.getLong("firstModifiedTimestamp")

    /**
     * The TypeToken carries the full generic map type so that Gson can restore typed keys and
     * values. An unset key yields an empty map.
     */
    protected fun <K, V> getMapObject(
        prefName: String,
        gson: Gson,
        typeToken: TypeToken<Map<K, V>>
    ): EasyRxPreference<Map<K, V>> = prefs.getObject(
        prefName,
        emptyMap(),
        object : EasyRxPreference.Converter<Map<K, V>> {
            override fun serialize(value: Map<K, V>): String = gson.toJson(value, typeToken.type)
            override fun deserialize(serialized: String): Map<K, V> =
                gson.fromJson(serialized, typeToken.type)
        }
    )
}
