/*
 * Declares how callers get typed Preference handles for keys of one SharedPreferences store. Each
 * getter takes a key and, in one overload, a default that get returns while the preference is
 * uninitialized. getObject also takes a Converter, which ConverterAdapter uses to store the object
 * as a string. The companion's create builds the implementation from a SharedPreferences and a
 * CoroutineScope.
 */
package com.lorrafen.sharedprefs

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope

/**
 * The getters taking a default return a non-null Preference; those without one, and getObject,
 * yield a nullable Preference type.
 */
interface CoroutineSharedPreferences {

    /**
     * Returns the [Preference] with the desired key and a default value of type [T] returned
     * when [Preference.get] is called on uninitialized [Preference]
     *
     * @param key Key
     * @param defaultValue Default value
     * @param converter Converter to store and restore object
     *
     * @return [Preference]
     */
    fun <T> getObject(
        key: String,
        defaultValue: T,
        converter: Preference.Converter<T>
    ): Preference<T?>

    /**
     * Returns the [Preference] with the desired key and a default value of type [Float] returned
     * when [Preference.get] is called on uninitialized [Preference]
     *
     * @param key Key
     * @param defaultValue Default value
     *
     * @return [Preference]
     */
    fun getFloat(
        key: String,
        defaultValue: Float
    ): Preference<Float>

    /**
     * Same as [getFloat] without a default value
     */
    fun getFloat(key: String): Preference<Float?>

    /**
     * Returns the [Preference] with the desired key and a default value of type [Int] returned
     * when [Preference.get] is called on uninitialized [Preference]
     *
     * @param key Key
     * @param defaultValue Default value
     *
     * @return [Preference]
     */
    fun getInteger(
        key: String,
        defaultValue: Int
    ): Preference<Int>

    /**
     * Same as [getInteger] without a default value
     */
    fun getInteger(key: String): Preference<Int?>

    /**
     * Returns the [Preference] with the desired key and a default value of type [Long] returned
     * when [Preference.get] is called on uninitialized [Preference]
     *
     * @param key Key
     * @param defaultValue Default value
     *
     * @return [Preference]
     */
    fun getLong(
        key: String,
        defaultValue: Long
    ): Preference<Long>

    /**
     * Same as [getLong] without a default value
     */
    fun getLong(key: String): Preference<Long?>

    /**
     * Returns the [Preference] with the desired key and a default value of type [Double] returned
     * when [Preference.get] is called on uninitialized [Preference]
     *
     * @param key Key
     * @param defaultValue Default value
     *
     * @return [Preference]
     */
    fun getDouble(
        key: String,
        defaultValue: Double
    ): Preference<Double>

    /**
     * Same as [getDouble] without a default value
     */
    fun getDouble(key: String): Preference<Double?>

    /**
     * Returns the [Preference] with the desired key and a default value of type [String] returned
     * when [Preference.get] is called on uninitialized [Preference]
     *
     * @param key Key
     * @param defaultValue Default value
     *
     * @return [Preference]
     */
    fun getString(
        key: String,
        defaultValue: String
    ): Preference<String>

    /**
     * Same as [getString] without a default value
     */
    fun getString(key: String): Preference<String?>

    /**
     * Returns the [Preference] with the desired key and a default value of type [Boolean] returned
     * when [Preference.get] is called on uninitialized [Preference]
     *
     * @param key Key
     * @param defaultValue Default value
     *
     * @return [Preference]
     */
    fun getBoolean(
        key: String,
        defaultValue: Boolean
    ): Preference<Boolean>

    /**
     * Same as [getBoolean] without a default value
     */
    fun getBoolean(key: String): Preference<Boolean?>

    /**
     * create sits on the interface's companion, so callers reach it as
     * CoroutineSharedPreferences.create.
     */
    companion object {

        // Each call builds a new implementation around the given store and scope, so two calls
        // over the same SharedPreferences give separate objects that act on the same underlying
        // keys.
        fun create(sharedPreferences: SharedPreferences, scope: CoroutineScope): CoroutineSharedPreferences {
            return CoroutineSharedPreferencesImpl(sharedPreferences, scope)
        }

    }
}
