/*
 * A LAT flag plus whether it is the initial placeholder that awaitRemote skips.
 */
package com.lorrafen.consent2.lat

data class LatState(
    val isEnable: Boolean,
    val isInitialValue: Boolean
)
