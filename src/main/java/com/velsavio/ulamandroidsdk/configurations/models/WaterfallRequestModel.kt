/*
 * Serializable request body with the client version, waterfall entries, ad type, bundle, user and
 * bidding data; the SerialName annotations set the snake_case JSON keys, so clientVersion is
 * written as client_game_version and waterfallInfo as waterfall_info.
 */
package com.velsavio.ulamandroidsdk.configurations.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WaterfallRequestModel(
    val platform: String,
    @SerialName("client_game_version")
    val clientVersion: String,
    @SerialName("waterfall_info") val waterfallInfo: List<WaterfallInfo>,
    @SerialName("ad_type") val adType: AdType,
    @SerialName("bundle_id") val bundleId: String,
    @SerialName("user_id") val userId: String,
    @SerialName("bidding_info") val biddingInfo: BiddingInfo
) {
    /**
     * Fixes platform to "android", so callers supply only the other six values, in the order the
     * primary constructor declares them.
     */
    constructor(clientVersion: String,
                waterfallInfo: List<WaterfallInfo>,
                adType: AdType,
                bundleId: String,
                userId: String,
                biddingInfo: BiddingInfo): this("android", clientVersion, waterfallInfo, adType, bundleId, userId, biddingInfo)
}
