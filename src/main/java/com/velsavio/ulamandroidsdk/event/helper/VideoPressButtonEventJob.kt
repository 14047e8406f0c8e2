package com.velsavio.ulamandroidsdk.event.helper

import com.velsavio.ulamandroidsdk.base.BaseAd
import com.velsavio.ulamandroidsdk.event.models.StandardAdAuctionType
import com.velsavio.ulamandroidsdk.event.models.StandardAdStep
import com.velsavio.ulamandroidsdk.event.models.VideoAdFunnelModel
import com.velsavio.ulamandroidsdk.event.reporter.ReporterRegistry

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Reports that the player pressed the button that offers a rewarded video.
 */
internal class VideoPressButtonEventJob(placement: BaseAd, placementName: String) {
    init {
        val model = VideoAdFunnelModel(
            step = StandardAdStep.PressButton,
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
            rewardProduct = null,
            rewardAmount = null
        )
        ReporterRegistry.report(Json.encodeToString(model))
    }
}
