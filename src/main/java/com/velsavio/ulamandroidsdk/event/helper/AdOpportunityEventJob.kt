/*
 * Building an instance is the whole call: its init reports the interstitial funnel's opportunity
 * step.
 */
package com.velsavio.ulamandroidsdk.event.helper

import com.velsavio.ulamandroidsdk.base.AdFormat
import com.velsavio.ulamandroidsdk.event.models.InterstitialBannerFunnelModel
import com.velsavio.ulamandroidsdk.event.models.StandardAdStep
import com.velsavio.ulamandroidsdk.event.models.StandardAdType
import com.velsavio.ulamandroidsdk.event.reporter.ReporterRegistry

import java.util.UUID

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Reports the funnel's first step for an interstitial: the game had a place to show one.
 */
internal class AdOpportunityEventJob(adFormat: AdFormat, placementId: String, placementName: String?) {
    init {
        // The type is always Interstitial and the adFormat argument is not read. A fresh random
        // request id is made, not tied to any auction's id. The network, value, auction type and
        // rank fields stay null.
        val model = InterstitialBannerFunnelModel(
            type = StandardAdType.Interstitial,
            step = StandardAdStep.Opportunity,
            requestId = UUID.randomUUID().toString(),
            placementName = placementName,
            failureReason = null,
            mediator = ReporterRegistry.MEDIATOR,
            adUnitId = placementId,
            network = null,
            techVersion = ReporterRegistry.TECH_VERSION,
            value = null,
            auctionType = null,
            rank = null,
            totalCalls = null
        )
        // The model is encoded on the caller's thread before ReporterRegistry.report receives it.
        ReporterRegistry.report(Json.encodeToString(model))
    }
}
