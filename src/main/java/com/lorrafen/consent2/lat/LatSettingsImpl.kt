/*
 * Reads the LAT flag through tagged preferences, so with the router's "lat" tag the stored key is
 * "lat_isLatEnabled".
 */
package com.lorrafen.consent2.lat

import com.lorrafen.consent2.settings.TaggedEasyRxSharedPrefs
import com.lorrafen.rx.EasyRxPreference

/**
 * [LatSettings] implementation with underlying [TaggedEasyRxSharedPrefs].
 */
internal class LatSettingsImpl(
    private val prefs: TaggedEasyRxSharedPrefs,
) : LatSettings {

    /**
     * A getter, so every access calls prefs.getBoolean again; an absent value reads as
     * [DEFAULT_LAT].
     */
    override val isLatEnabled: EasyRxPreference<Boolean>
        get() = prefs.getBoolean(
            key = "isLatEnabled",
            defaultValue = DEFAULT_LAT
        )
}
