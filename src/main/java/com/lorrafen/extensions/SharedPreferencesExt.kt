package com.lorrafen.extensions

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * Extension util method to get [SharedPreferences] by name.
 *
 * @param name Identifier of desired [SharedPreferences] file.
 * @return Instance of [SharedPreferences].
 */
fun Context.prefs(name: String): SharedPreferences = getSharedPreferences(name, Context.MODE_PRIVATE)

/**
 * Default [SharedPreferences]
 */
fun Context.defaultPrefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
