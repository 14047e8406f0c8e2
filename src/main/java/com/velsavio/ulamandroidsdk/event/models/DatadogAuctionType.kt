package com.velsavio.ulamandroidsdk.event.models

/**
 * wireName holds the lowercase string written for each auction type.
 */
internal enum class DatadogAuctionType(val wireName: String) {
    Waterfall("waterfall"), Bidding("bidding")
}
