/*
 * Describes one funnel step of a rewarded video: the shared funnel fields plus the reward product
 * and amount, both null when there is no reward. Unlike the interstitial model, adUnitId can't be
 * null here.
 */
package com.velsavio.ulamandroidsdk.event.models

import kotlinx.serialization.Serializable

/**
 * A funnel step of a rewarded video, with its reward where it has one.
 */
@Serializable(with = VideoAdFunnelModel.Serializer::class)
internal data class VideoAdFunnelModel(
    override val step: StandardAdStep,
    override val requestId: String,
    override val placementName: String?,
    override val failureReason: String?,
    override val mediator: String,
    override val adUnitId: String,
    override val network: String?,
    override val techVersion: String,
    override val value: Double?,
    override val auctionType: StandardAdAuctionType?,
    override val rank: Int?,
    override val totalCalls: Int?,
    val rewardProduct: String?,
    val rewardAmount: Long?
) : BaseFunnelModel {
    /**
     * Serialized by BaseFunnelSerializer, which the class annotation refers to.
     */
    object Serializer : BaseFunnelSerializer<VideoAdFunnelModel>(VideoAdFunnelModel::class)
}
