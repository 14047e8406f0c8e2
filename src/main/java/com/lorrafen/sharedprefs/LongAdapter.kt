/*
 * Reads and writes Long values for a key. The default is returned only when the key is absent, and
 * setting null removes the key.
 */
package com.lorrafen.sharedprefs

import android.content.SharedPreferences

internal object LongAdapter : Adapter<Long?> {

    override fun get(key: String, sharedPreference: SharedPreferences, defaultValue: Long?): Long? {
        // contains is checked first, so a stored 0 and a missing key stay distinct.
        return if (sharedPreference.contains(key)) {
            sharedPreference.getLong(key, 0)
        } else {
            defaultValue
        }
    }

    override fun set(key: String, value: Long?, editor: SharedPreferences.Editor) {
        if (value == null) {
            editor.remove(key)
        } else {
            editor.putLong(key, value)
        }
    }

}
