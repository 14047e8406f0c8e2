/*
 * Stores the sync flag as a tagged reactive shared preference named shouldSync, which reads false
 * until something writes it.
 */
package com.lorrafen.consent2.sync

import com.lorrafen.consent2.settings.TaggedEasyRxSharedPrefs
import com.lorrafen.rx.EasyRxPreference

internal class SyncSettingsImpl(
    private val prefs: TaggedEasyRxSharedPrefs
) : SyncSettings {

    override val shouldSync: EasyRxPreference<Boolean>
        get() = prefs.getBoolean(
            key = "shouldSync",
            defaultValue = false
        )


}
