/*
 * Serializable model pairing an auction type, read from the "auction_type" key, with its list of
 * waterfall line items.
 */
package com.velsavio.ulamandroidsdk.configurations.models.v2

import com.velsavio.ulamandroidsdk.configurations.models.WaterfallLineItemModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WaterfallModel(
    @SerialName("auction_type")
    val auctionType: String,
    val waterfall: List<WaterfallLineItemModel>,
)
