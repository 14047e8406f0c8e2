/*
 * Holds four Long settings decoded by kotlinx.serialization, each mapped to a snake_case key
 * through SerialName.
 */
package com.velsavio.ulamandroidsdk.configurations.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so all four keys must be present when decoding.
 */
@Serializable
internal data class SettingsModel(
    @SerialName("rv_price_floor_jump")
    val rvPriceFloorJump: Long,
    @SerialName("int_price_floor_jump")
    val intPriceFloorJump: Long,
    @SerialName("rv_ads_cached")
    val rvAdsCached: Long,
    @SerialName("int_ads_cached")
    val intAdsCached: Long,
)
