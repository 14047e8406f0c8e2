/*
 * Serializable record pairing a Network with its price floor and load status, read from
 * price_floor.
 */
package com.velsavio.ulamandroidsdk.configurations.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WaterfallInfo(
    val network: Network,
    @SerialName("price_floor")
    val priceFloor: Double,
    val status: LoadStatus,
)
