/*
 * Public entry point that forwards every call unchanged to an internal CoroutineSharedPreferences,
 * built once from the given preferences and scope. Each getter returns a Preference bound to one
 * key; the overloads with a default return a non-nullable Preference. getObject accepts only a
 * non-null default, yet still returns a nullable Preference.
 */
package com.lorrafen.sharedprefs

import android.content.SharedPreferences
import com.lorrafen.ModulesApi
import kotlinx.coroutines.CoroutineScope

/**
 * Wrapper of [SharedPreferences] that can create Flows of its changes.
 */
@ModulesApi
class EasySharedPrefs(prefs: SharedPreferences, scope: CoroutineScope) {

    /**
     * Created once per wrapper, so every preference obtained from this instance goes through the
     * same underlying implementation.
     */
    private val prefsImpl = CoroutineSharedPreferences.create(prefs, scope)

    /**
     * Creates boolean preference with no default value
     */
    fun getBoolean(key: String): Preference<Boolean?> = prefsImpl.getBoolean(key)

    /**
     * Creates boolean preference with default value
     */
    fun getBoolean(key: String, defaultValue: Boolean): Preference<Boolean> = prefsImpl.getBoolean(key, defaultValue)

    /**
     * Creates integer preference with no default value
     */
    fun getInteger(key: String): Preference<Int?> = prefsImpl.getInteger(key)

    /**
     * Creates integer preference with default value
     */
    fun getInteger(key: String, defaultValue: Int): Preference<Int> = prefsImpl.getInteger(key, defaultValue)

    /**
     * Creates long preference with no default value
     */
    fun getLong(key: String): Preference<Long?> = prefsImpl.getLong(key)

    /**
     * Creates long preference with default value
     */
    fun getLong(key: String, defaultValue: Long): Preference<Long> = prefsImpl.getLong(key, defaultValue)

    /**
     * Creates float preference with no default value
     */
    fun getFloat(key: String): Preference<Float?> = prefsImpl.getFloat(key)

    /**
     * Creates float preference with default value
     */
    fun getFloat(key: String, defaultValue: Float): Preference<Float> = prefsImpl.getFloat(key, defaultValue)

    /**
     * Creates double preference with no default value
     */
    fun getDouble(key: String): Preference<Double?> = prefsImpl.getDouble(key)

    /**
     * Creates double preference with default value
     */
    fun getDouble(key: String, defaultValue: Double): Preference<Double> = prefsImpl.getDouble(key, defaultValue)

    /**
     * Creates string preference with no default value
     */
    fun getString(key: String): Preference<String?> = prefsImpl.getString(key)

    /**
     * Creates string preference with default value
     */
    fun getString(key: String, defaultValue: String): Preference<String> = prefsImpl.getString(key, defaultValue)

    /**
     * Creates object preference of custom type [T].
     *
     * @param key preference key
     * @param defaultValue default value
     * @param converter converter from [String] to [T] and vice versa
     * @return [Preference] that can return value of type [T]
     */
    fun <T : Any> getObject(key: String, defaultValue: T, converter: Preference.Converter<T>): Preference<T?> =
        prefsImpl.getObject(key, defaultValue, converter)

    companion object {

        // Same as calling the constructor; each call builds a separate wrapper with its own
        // implementation.
        fun create(prefs: SharedPreferences, scope: CoroutineScope): EasySharedPrefs =
            EasySharedPrefs(prefs, scope)

    }
}
