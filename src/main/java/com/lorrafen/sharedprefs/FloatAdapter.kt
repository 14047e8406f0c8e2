/*
 * Reads and writes Float values for a key. The default is returned only when the key is absent,
 * and setting null removes the key.
 */
package com.lorrafen.sharedprefs

import android.content.SharedPreferences

internal object FloatAdapter : Adapter<Float?> {

    override fun get(key: String, sharedPreference: SharedPreferences, defaultValue: Float?): Float? {
        // contains is checked first, so a stored 0f and a missing key stay distinct.
        return if (sharedPreference.contains(key)) {
            sharedPreference.getFloat(key, 0f)
        } else {
            defaultValue
        }
    }

    override fun set(key: String, value: Float?, editor: SharedPreferences.Editor) {
        if (value == null) {
            editor.remove(key)
        } else {
            editor.putFloat(key, value)
        }
    }

}
