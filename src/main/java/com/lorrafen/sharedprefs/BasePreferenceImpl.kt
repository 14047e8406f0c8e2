/*
 * Builds a Preference's get, set, presence check, deletion and change flow from an abstract value
 * property and a stream of changed keys that a subclass supplies.
 */
package com.lorrafen.sharedprefs

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

internal abstract class BasePreferenceImpl<T> : Preference<T> {

    abstract var value: T?
    abstract val key: String
    abstract val keysChanged: Flow<String?>
    abstract val sharedPreferences: SharedPreferences

    override fun get(): T? = value

    override fun set(value: T?) {
        this.value = value
    }

    override fun isSet(): Boolean {
        return sharedPreferences.contains(key)
    }

    override fun asFlow(): Flow<T?> {
        // The flow emits the current value once on start, then again each time the changed key is
        // this key or null.
        return keysChanged
            .filter { it == null || it == key }
            .onStart { emit(null) }
            .map { value }
    }

    override fun delete() {
        sharedPreferences.edit()
            .remove(key)
            .apply()
    }

}
