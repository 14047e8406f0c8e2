/*
 * Stores nullable Booleans: it returns the default when the key is absent and removes the key when
 * set to null.
 */
package com.lorrafen.sharedprefs

import android.content.SharedPreferences

internal object BooleanAdapter : Adapter<Boolean?> {

    override fun get(key: String, sharedPreference: SharedPreferences, defaultValue: Boolean?): Boolean? {
        // contains is checked first so that an absent key yields defaultValue rather than the
        // false fallback.
        return if (sharedPreference.contains(key)) {
            sharedPreference.getBoolean(key, false)
        } else {
            defaultValue
        }
    }

    override fun set(key: String, value: Boolean?, editor: SharedPreferences.Editor) {
        if (value == null) {
            editor.remove(key)
        } else {
            editor.putBoolean(key, value)
        }
    }

}
