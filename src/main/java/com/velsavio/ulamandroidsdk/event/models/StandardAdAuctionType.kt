/*
 * Auction kinds for funnel events, serialized through AuctionTypeSerializer as their lowercase
 * wireName.
 */
package com.velsavio.ulamandroidsdk.event.models

import kotlinx.serialization.Serializable

@Serializable(with = AuctionTypeSerializer::class)
internal enum class StandardAdAuctionType(val wireName: String) {
    Waterfall("waterfall"), Bidding("bidding")
}
