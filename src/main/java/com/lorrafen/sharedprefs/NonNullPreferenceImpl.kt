/*
 * Preference whose reads never yield null. The adapter is asked with the default, and if it still
 * returns null the default is used. Writes open an editor, let the adapter put or remove the key,
 * then apply.
 */
package com.lorrafen.sharedprefs

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow

internal class NonNullPreferenceImpl<T>(
    private val sharedPreferences: SharedPreferences,
    private val key: String,
    private val defaultValue: T,
    private val adapter: Adapter<T?>,
    private val keysChanged: Flow<String>
) : BasePreferenceImpl<T>() {

    override fun getSharedPreferences(): SharedPreferences = sharedPreferences

    override fun getKey(): String = key

    override fun getKeysChanged(): Flow<String> = keysChanged

    override fun getValue(): T {
        // The elvis covers an adapter returning null even after being handed the default.
        return adapter.get(key, sharedPreferences, defaultValue) ?: defaultValue
    }

    override fun setValue(value: T) {
        sharedPreferences
            .edit()
            .also { adapter.set(key, value, it) }
            .apply()
    }

}
