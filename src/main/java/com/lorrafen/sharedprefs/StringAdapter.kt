/*
 * Reads and writes String values directly. getString already returns the default for an absent
 * key, so no contains check is needed.
 */
package com.lorrafen.sharedprefs

import android.content.SharedPreferences

internal object StringAdapter : Adapter<String?> {

    override fun get(key: String, sharedPreference: SharedPreferences, defaultValue: String?): String? {
        return sharedPreference.getString(key, defaultValue)
    }

    override fun set(key: String, value: String?, editor: SharedPreferences.Editor) {
        editor.putString(key, value)
    }

}
