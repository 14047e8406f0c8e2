/*
 * Wraps a shared EasyRxSharedPrefs and puts a tag in front of every key, so several settings
 * groups can use one preference file without key clashes. Each getter forwards to the
 * EasyRxSharedPrefs call of the same name, passing the rewritten key and any default unchanged.
 */
package com.lorrafen.consent2.settings

import com.lorrafen.rx.EasyRxPreference
import com.lorrafen.rx.EasyRxSharedPrefs

/**
 * Helper class to tag [EasyRxPreference] options.
 */
class TaggedEasyRxSharedPrefs(
    private val tag: String,
    private val prefs: EasyRxSharedPrefs,
) {

    /**
     * With no default given, the fallback value is whatever EasyRxSharedPrefs.getBoolean uses.
     */
    fun getBoolean(key: String): EasyRxPreference<Boolean> {
        return prefs.getBoolean(createKey(key))
    }

    fun getBoolean(key: String, defaultValue: Boolean): EasyRxPreference<Boolean> {
        return prefs.getBoolean(createKey(key), defaultValue)
    }

    fun getInteger(key: String): EasyRxPreference<Int> {
        return prefs.getInteger(createKey(key))
    }

    fun getInteger(key: String, defaultValue: Int): EasyRxPreference<Int> {
        return prefs.getInteger(createKey(key), defaultValue)
    }

    fun getLong(key: String): EasyRxPreference<Long> {
        return prefs.getLong(createKey(key))
    }

    fun getLong(key: String, defaultValue: Long): EasyRxPreference<Long> {
        return prefs.getLong(createKey(key), defaultValue)
    }

    /**
     * Only the key is tagged; the converter and default reach EasyRxSharedPrefs untouched.
     */
    fun <T : Any> getObject(key: String, defaultValue: T, converter: EasyRxPreference.Converter<T>): EasyRxPreference<T> {
        return prefs.getObject(createKey(key), defaultValue, converter)
    }

    fun getString(key: String): EasyRxPreference<String> {
        return prefs.getString(createKey(key))
    }

    fun getString(key: String, defaultValue: String): EasyRxPreference<String> {
        return prefs.getString(createKey(key), defaultValue)
    }

    /**
     * With tag "lat" and key "isLatEnabled" the result is "lat_isLatEnabled".
     */
    private fun createKey(key: String): String {
        return "${tag}_${key}"
    }
}
