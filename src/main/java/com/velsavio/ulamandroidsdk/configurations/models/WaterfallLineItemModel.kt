/*
 * Serializable line item holding an id, a Network, a price floor and an optional bid payload, with
 * snake_case keys set through SerialName.
 */
package com.velsavio.ulamandroidsdk.configurations.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * bidPayload defaults to null, so input without bid_payload still decodes.
 */
@Serializable
data class WaterfallLineItemModel(
    val id: String,
    val network: Network,
    @SerialName("price_floor")
    val priceFloor: Double,
    @SerialName("bid_payload")
    val bidPayload: String? = null,
) {
    // Not part of the serialized form
    @Transient
    var note: String = ""
}
