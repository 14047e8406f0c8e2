/*
 * Stores a Double as its raw bit pattern in a Long, because SharedPreferences has no double type,
 * and rebuilds it exactly on read.
 */
package com.lorrafen.sharedprefs

import android.content.SharedPreferences

internal object DoubleAdapter : Adapter<Double?> {

    override fun get(key: String, sharedPreference: SharedPreferences, defaultValue: Double?): Double? {
        return if (sharedPreference.contains(key)) {
            Double.fromBits(sharedPreference.getLong(key, 0L))
        } else {
            defaultValue
        }
    }

    override fun set(key: String, value: Double?, editor: SharedPreferences.Editor) {
        // NaN and infinite values remove the key, so a later read yields the default.
        if (value == null || value.isNaN() || value.isInfinite()) {
            editor.remove(key)
        } else {
            editor.putLong(key, value.toBits())
        }
    }

}
