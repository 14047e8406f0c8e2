/*
 * Stores any type as a string by passing it through a Preference.Converter.
 */
package com.lorrafen.sharedprefs

import android.content.SharedPreferences

/**
 * Adapter for object [Preference]
 *
 * @param converter Converter to store object as string
 */
internal class ConverterAdapter<T>(
    private val converter: Preference.Converter<T>
) : Adapter<T?> {

    override fun get(key: String, sharedPreference: SharedPreferences, defaultValue: T?): T? {
        // An absent key or a stored null string yields defaultValue without calling deserialize.
        val value = sharedPreference.getString(key, null)
        return if (value != null) {
            converter.deserialize(value)
        } else {
            defaultValue
        }
    }

    override fun set(key: String, value: T?, editor: SharedPreferences.Editor) {
        // A null value is passed to serialize as well, so the converter decides what string is
        // stored for it.
        editor.putString(key, converter.serialize(value))
    }
}
