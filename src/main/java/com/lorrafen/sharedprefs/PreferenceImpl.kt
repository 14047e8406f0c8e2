/*
 * Preference that returns exactly what its adapter reads, so with a null default an absent key
 * reads as null. Store, key and change stream reach BasePreferenceImpl through the overrides.
 */
package com.lorrafen.sharedprefs

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow

internal class PreferenceImpl<T>(
    private val sharedPreferences: SharedPreferences,
    private val key: String,
    private val defaultValue: T,
    private val adapter: Adapter<T>,
    private val keysChanged: Flow<String>
) : BasePreferenceImpl<T>() {

    override fun getSharedPreferences(): SharedPreferences = sharedPreferences

    override fun getKey(): String = key

    override fun getKeysChanged(): Flow<String> = keysChanged

    override fun getValue(): T = adapter.get(key, sharedPreferences, defaultValue)

    /**
     * apply updates the in-memory store at once and writes to disk in the background, so a
     * following get already sees the new value.
     */
    override fun setValue(value: T) {
        sharedPreferences
            .edit()
            .also { adapter.set(key, value, it) }
            .apply()
    }
}
