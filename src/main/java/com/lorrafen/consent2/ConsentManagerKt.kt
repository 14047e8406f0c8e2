/*
 * Holds file-level consent constants and the reduce extension. reduce decides whether GDPR applies
 * from the applies provider's state and, if the region is inconclusive, from the remote LAT state.
 */
@file:JvmName("ConsentManagerKt")

package com.lorrafen.consent2

import com.lorrafen.consent2.applies.AppliesProvider
import com.lorrafen.consent2.applies.AppliesState
import com.lorrafen.consent2.applies.Region
import com.lorrafen.consent2.lat.LatProvider
import com.lorrafen.consent2.lat.awaitRemote

private const val TAG = "[ConsentManager]"

private const val FIRST_SHOW_REGION_LOAD_TIMEOUT_MILLIS = 3000L
private const val NEXT_SHOW_REGION_LOAD_TIMEOUT_MILLIS = 1000L

private const val APPLIES_LOAD_TIMEOUT_MILLIS = 1000L

/**
 * Debounce for consent state changes.
 */
private const val CONSENT_STATE_DEBOUNCE = 100L

/**
 * Resolves gdpr applies from the region, falling back to the remote LAT state
 * when the region gives no answer.
 */
internal suspend fun Pair<LatProvider, AppliesProvider>.reduce(): Boolean {
    val (latProvider, appliesProvider) = this
    // Idle, loading and failed states fall back to the provider's own region. Only a successful
    // request uses the region from its data.
    val result = when (val state = appliesProvider.appliesState.value) {
        AppliesState.AppliesLoading,
        AppliesState.Idle,
        is AppliesState.RequestFailed -> {
            toGdprApplies(appliesProvider.region)
        }
        is AppliesState.RequestSuccessful -> {
            toGdprApplies(state.data.region)
        }
    }
    if (result != null) {
        return result
    }
    // Reached only for OTHER or UNKNOWN regions. For example, OTHER with remote LAT enabled gives
    // true, and a null remote result also gives true.
    return latProvider.latState.awaitRemote()?.isEnable ?: true
}

/**
 * Returns null for undecided regions (OTHER, UNKNOWN), which sends reduce on to the LAT fallback.
 */
internal fun toGdprApplies(region: Region): Boolean? {
    return when (region) {
        Region.EU -> true
        Region.US_CA -> false
        Region.OTHER,
        Region.UNKNOWN -> null
    }
}
