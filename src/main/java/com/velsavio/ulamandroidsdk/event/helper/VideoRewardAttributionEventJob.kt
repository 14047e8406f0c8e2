/*
 * Reports rewarded-video funnel steps. Each job calls reportVideoStep from its init, and
 * reportVideoStep fills the model from the shown ad's fields plus the extras of that step. The
 * press-button job uses the same builder.
 */
package com.velsavio.ulamandroidsdk.event.helper

import com.velsavio.ulamandroidsdk.base.BaseAd
import com.velsavio.ulamandroidsdk.event.models.StandardAdAuctionType
import com.velsavio.ulamandroidsdk.event.models.StandardAdStep
import com.velsavio.ulamandroidsdk.event.models.VideoAdFunnelModel
import com.velsavio.ulamandroidsdk.event.reporter.ReporterRegistry

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Reports the reward a rewarded video gave.
 */
internal class VideoRewardAttributionEventJob(placement: BaseAd, product: String, amount: Long) {
    init {
        // This step has no placement name; only this step fills in the reward product and amount.
        reportVideoStep(placement, StandardAdStep.RewardAttribution, null, product, amount)
    }
}

/**
 * Reports a funnel step of the rewarded video of [placement].
 */
internal fun reportVideoStep(placement: BaseAd, step: StandardAdStep, placementName: String?, rewardProduct: String?, rewardAmount: Long?) {
    // value carries the line item's price, rank the ad's position in the auction, and requestId
    // the auction session's id. The auction type is mapped by its name through valueOf, so it
    // throws IllegalArgumentException if StandardAdAuctionType has no constant with the same name.
    val model = VideoAdFunnelModel(
        step = step,
        requestId = placement.requestId,
        placementName = placementName,
        failureReason = null,
        mediator = ReporterRegistry.MEDIATOR,
        adUnitId = placement.placementId,
        network = placement.network,
        techVersion = ReporterRegistry.TECH_VERSION,
        value = placement.priceFloor,
        auctionType = StandardAdAuctionType.valueOf(placement.auctionType.name),
        rank = placement.position,
        totalCalls = null,
        rewardProduct = rewardProduct,
        rewardAmount = rewardAmount
    )
    ReporterRegistry.report(Json.encodeToString(model))
}
