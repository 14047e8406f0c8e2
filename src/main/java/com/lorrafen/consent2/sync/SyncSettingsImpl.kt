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

    override fun getShouldSync(): EasyRxPreference<Boolean> =
        prefs.getBoolean(
            name = "shouldSync",
            default = false
        )


}
