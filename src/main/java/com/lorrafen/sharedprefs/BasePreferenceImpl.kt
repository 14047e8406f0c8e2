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

    abstract fun getValue(): T
    abstract fun setValue(value: T)
    abstract fun getKey(): String
    abstract fun getKeysChanged(): Flow<String?>
    abstract fun getSharedPreferences(): SharedPreferences

    override fun get(): T = getValue()

    override fun set(value: T) {
        setValue(value)
    }

    override fun isSet(): Boolean {
        return getSharedPreferences().contains(getKey())
    }

    override fun asFlow(): Flow<T> {
        // The flow emits the current value once on start, then again each time the changed key is
        // this key or null.
        return getKeysChanged()
            .filter { it == null || it == getKey() }
            .onStart { emit(null) }
            .map { getValue() }
    }

    override fun delete() {
        getSharedPreferences().edit()
            .remove(getKey())
            .apply()
    }

}
