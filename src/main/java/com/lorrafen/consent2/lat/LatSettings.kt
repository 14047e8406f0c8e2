/*
 * Declares the stored Limit-Ad-Tracking flag, a default state of true, and a file-private key name
 * for it.
 */
package com.lorrafen.consent2.lat

import com.lorrafen.rx.EasyRxPreference

/**
 * Represents settings for Limit-Ad-Tracking state.
 */
internal interface LatSettings {

    /**
     * True if limit ad tracking enabled.
     */
    val isLatEnabled: EasyRxPreference<Boolean>
}

/**
 * Default LAT state
 */
internal const val DEFAULT_LAT: Boolean = true

private const val KEY_IS_LAT_ENABLED = "isLatEnabled"
