/*
 * Builds typed Preference objects over one SharedPreferences file and gives them all a single
 * shared stream of changed keys. Each getter pairs a key with an Adapter that reads and writes one
 * value type. It wraps them in PreferenceImpl, whose result may be null, or NonNullPreferenceImpl,
 * whose result falls back to the given default, and passes in changesFlow. The scope passed to the
 * constructor owns that shared flow, so its lifetime bounds how long change notifications can be
 * delivered.
 */
package com.lorrafen.sharedprefs

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.shareIn

internal class CoroutineSharedPreferencesImpl(
    private val sharedPreferences: SharedPreferences,
    scope: CoroutineScope
) : CoroutineSharedPreferences {

    /**
     * One change listener serves every Preference made here. With WhileSubscribed, shareIn starts
     * the callbackFlow when the first collector arrives and cancels it when the last one leaves,
     * which runs awaitClose and unregisters the listener. Nothing is replayed, so a new collector
     * sees only keys changed after it subscribed.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val changesFlow: Flow<String> =
        callbackFlow {
            // The listener is a local of the suspended flow block, so it stays reachable until
            // awaitClose ends. trySendBlocking blocks the calling thread until the key is sent,
            // rather than dropping it when collectors are slow.
            val listener =
                SharedPreferences.OnSharedPreferenceChangeListener { _, s ->
                    trySendBlocking(s)
                }
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
            // Unregistering here pairs with the registration above, so each start of sharing adds
            // exactly one listener and each stop removes it.
            awaitClose { sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener) }
        }.shareIn(scope, SharingStarted.WhileSubscribed())

    /**
     * Overloads without a default pass null, so reading an absent key returns null. The overloads
     * taking a default return that value instead.
     */
    @ExperimentalCoroutinesApi
    override fun getBoolean(key: String): Preference<Boolean?> =
        PreferenceImpl(sharedPreferences, key, null, BooleanAdapter, changesFlow)

    @ExperimentalCoroutinesApi
    override fun getBoolean(key: String, defaultValue: Boolean): Preference<Boolean> =
        NonNullPreferenceImpl(sharedPreferences, key, defaultValue, BooleanAdapter, changesFlow)

    @ExperimentalCoroutinesApi
    override fun getInteger(key: String): Preference<Int?> =
        PreferenceImpl(sharedPreferences, key, null, IntegerAdapter, changesFlow)

    @ExperimentalCoroutinesApi
    override fun getInteger(key: String, defaultValue: Int): Preference<Int> =
        NonNullPreferenceImpl(sharedPreferences, key, defaultValue, IntegerAdapter, changesFlow)

    @ExperimentalCoroutinesApi
    override fun getLong(key: String): Preference<Long?> =
        PreferenceImpl(sharedPreferences, key, null, LongAdapter, changesFlow)

    @ExperimentalCoroutinesApi
    override fun getLong(key: String, defaultValue: Long): Preference<Long> =
        NonNullPreferenceImpl(sharedPreferences, key, defaultValue, LongAdapter, changesFlow)

    @ExperimentalCoroutinesApi
    override fun getFloat(key: String): Preference<Float?> =
        PreferenceImpl(sharedPreferences, key, null, FloatAdapter, changesFlow)

    @ExperimentalCoroutinesApi
    override fun getFloat(key: String, defaultValue: Float): Preference<Float> =
        NonNullPreferenceImpl(sharedPreferences, key, defaultValue, FloatAdapter, changesFlow)

    @ExperimentalCoroutinesApi
    override fun getDouble(key: String): Preference<Double?> =
        PreferenceImpl(sharedPreferences, key, null, DoubleAdapter, changesFlow)

    @ExperimentalCoroutinesApi
    override fun getDouble(key: String, defaultValue: Double): Preference<Double> =
        NonNullPreferenceImpl(sharedPreferences, key, defaultValue, DoubleAdapter, changesFlow)

    @ExperimentalCoroutinesApi
    override fun getString(key: String): Preference<String?> =
        PreferenceImpl(sharedPreferences, key, null, StringAdapter, changesFlow)

    @ExperimentalCoroutinesApi
    override fun getString(key: String, defaultValue: String): Preference<String> =
        NonNullPreferenceImpl(sharedPreferences, key, defaultValue, StringAdapter, changesFlow)

    /**
     * Custom types go through a ConverterAdapter built around the caller's converter, and the
     * result stays nullable even when a default is given.
     */
    override fun <T> getObject(
        key: String,
        defaultValue: T,
        converter: Preference.Converter<T>
    ): Preference<T?> =
        PreferenceImpl(
            sharedPreferences,
            key,
            defaultValue,
            ConverterAdapter(converter),
            changesFlow
        )
}
