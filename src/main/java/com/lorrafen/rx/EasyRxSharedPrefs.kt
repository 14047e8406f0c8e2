/*
 * Builds EasyRxPreference objects for keys in one SharedPreferences file. Every getter asks the
 * single RxSharedPreferences instance for a library Preference and wraps it in
 * EasyRxPreferenceImpl, so callers never touch the library types. Overloads without a default take
 * the library's own default for that type, and getObject also bridges a caller-supplied Converter.
 */
package com.lorrafen.rx

import android.content.SharedPreferences
import androidx.annotation.WorkerThread
import com.lorrafen.ModulesApi
import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences

//---------------------------------------------
// This is just wrapper for Rx-Preferences
//---------------------------------------------
@ModulesApi
class EasyRxSharedPrefs(val prefs: SharedPreferences) {

    /**
     * Created once per instance and shared by every getter, so all preferences returned here read
     * and watch the same SharedPreferences.
     */
    private val rxPrefsImpl: RxSharedPreferences = RxSharedPreferences.create(prefs)

    /**
     * Each call returns a new wrapper, so two calls with the same key give separate objects backed
     * by the same stored value.
     */
    fun getBoolean(key: String): EasyRxPreference<Boolean> {
        val preference = rxPrefsImpl.getBoolean(key)
        return EasyRxPreferenceImpl(preference)
    }

    fun getBoolean(key: String, defaultValue: Boolean): EasyRxPreference<Boolean> {
        val preference = rxPrefsImpl.getBoolean(key, defaultValue)
        return EasyRxPreferenceImpl(preference)
    }

    fun getInteger(key: String): EasyRxPreference<Int> {
        val preference = rxPrefsImpl.getInteger(key)
        return EasyRxPreferenceImpl(preference)
    }

    fun getInteger(key: String, defaultValue: Int): EasyRxPreference<Int> {
        val preference = rxPrefsImpl.getInteger(key, defaultValue)
        return EasyRxPreferenceImpl(preference)
    }

    fun getLong(key: String): EasyRxPreference<Long> {
        val preference = rxPrefsImpl.getLong(key)
        return EasyRxPreferenceImpl(preference)
    }

    fun getLong(key: String, defaultValue: Long): EasyRxPreference<Long> {
        val preference = rxPrefsImpl.getLong(key, defaultValue)
        return EasyRxPreferenceImpl(preference)
    }

    fun getFloat(key: String): EasyRxPreference<Float> {
        val preference = rxPrefsImpl.getFloat(key)
        return EasyRxPreferenceImpl(preference)
    }

    fun getFloat(key: String, defaultValue: Float): EasyRxPreference<Float> {
        val preference = rxPrefsImpl.getFloat(key, defaultValue)
        return EasyRxPreferenceImpl(preference)
    }

    fun getString(key: String): EasyRxPreference<String> {
        val preference = rxPrefsImpl.getString(key)
        return EasyRxPreferenceImpl(preference)
    }

    fun getString(key: String, defaultValue: String): EasyRxPreference<String> {
        val preference = rxPrefsImpl.getString(key, defaultValue)
        return EasyRxPreferenceImpl(preference)
    }

    /**
     * Stores arbitrary non-null types as strings: defaultValue is returned while the key is unset,
     * and converter handles the String round trip.
     */
    fun <T : Any> getObject(
        key: String,
        defaultValue: T,
        converter: EasyRxPreference.Converter<T>
    ): EasyRxPreference<T> {

        // The anonymous object only forwards to converter, so its serialized form must deserialize
        // back to an equal value for reads to match writes.
        val preference = rxPrefsImpl.getObject(
            key,
            defaultValue,
            object : Preference.Converter<T> {

                @WorkerThread
                override fun deserialize(serialized: String): T {
                    return converter.deserialize(serialized)
                }

                @WorkerThread
                override fun serialize(value: T): String {
                    return converter.serialize(value)
                }
            })
        return EasyRxPreferenceImpl(preference)
    }

    /**
     * create is an alternative to calling the constructor and does nothing more.
     */
    companion object {
        fun create(prefs: SharedPreferences): EasyRxSharedPrefs =
            EasyRxSharedPrefs(prefs)
    }
}
