/*
 * Keeps the EUID setting in its own shared-preferences file and exposes it through a reactive
 * preference wrapper.
 */
package com.lorrafen.identification.settings

import android.content.Context
import com.lorrafen.extensions.prefs
import com.lorrafen.rx.EasyRxPreference
import com.lorrafen.rx.EasyRxSharedPrefs

class IdentificationSettingsImpl(context: Context) : IdentificationSettings {

    private val prefs: EasyRxSharedPrefs =
        EasyRxSharedPrefs.create(context.prefs("com.lorrafen.identification.IDENTIFICATION_SETTINGS"))

    /**
     * Reads and writes are stored under the key "EUID" in the file named above.
     */
    override val euid: EasyRxPreference<String> = prefs.getString("EUID")
}
