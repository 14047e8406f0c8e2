/*
 * Describes one funnel step of an interstitial ad: the ad type plus the fields every funnel model
 * shares. The network, ad unit, value and auction details may be null. Serialization goes through
 * the nested Serializer, not through a generated one.
 */
package com.velsavio.ulamandroidsdk.event.models

import kotlinx.serialization.Serializable

/**
 * A funnel step of an interstitial.
 */
@Serializable(with = InterstitialBannerFunnelModel.Serializer::class)
internal data class InterstitialBannerFunnelModel(
    val type: StandardAdType,
    override val step: StandardAdStep,
    override val requestId: String,
    override val placementName: String?,
    override val failureReason: String?,
    override val mediator: String,
    override val adUnitId: String?,
    override val network: String?,
    override val techVersion: String,
    override val value: Double?,
    override val auctionType: StandardAdAuctionType?,
    override val rank: Int?,
    override val totalCalls: Int?
) : BaseFunnelModel {
    object Serializer : BaseFunnelSerializer<InterstitialBannerFunnelModel>(InterstitialBannerFunnelModel::class)
}
