/*
 * Backs ConsentSettings with tagged shared preferences. Each read of isInitialCheckPassed returns
 * a preference for the same key, defaulting to false.
 */
package com.lorrafen.consent2

import com.lorrafen.consent2.settings.TaggedEasyRxSharedPrefs
import com.lorrafen.rx.EasyRxPreference

internal class ConsentSettingsImpl(
    private val prefs: TaggedEasyRxSharedPrefs
) : ConsentSettings {

    override fun isInitialCheckPassed(): EasyRxPreference<Boolean> =
        prefs.getBoolean("isInitialCheckPassed", false)
}
