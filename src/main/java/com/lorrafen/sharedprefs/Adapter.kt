/*
 * Converts one value type to and from SharedPreferences entries by key, falling back to a
 * caller-supplied default when reading.
 */
package com.lorrafen.sharedprefs

import android.content.SharedPreferences

internal interface Adapter<T> {

    fun get(key: String, sharedPreference: SharedPreferences, defaultValue: T): T

    fun set(key: String, value: T, editor: SharedPreferences.Editor)

}
