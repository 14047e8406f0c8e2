package com.velsavio.ulamandroidsdk.base

import com.velsavio.ulamandroidsdk.mediation.AuctionType
import com.velsavio.ulamandroidsdk.parameters.LoadParameters
import com.velsavio.ulamandroidsdk.parameters.ShowParameters

import java.util.Timer

/**
 * One ad of a network, made for a line item of an auction: [position] is its place in the auction,
 * [requestId] the auction session's id and [placementId] the line item's placement; [priceFloor] is
 * the line item's price (CPM, USD). Its load reports to [loadListener], its show to [eventListener].
 */
abstract class BaseAd(
    val position: Int,
    val auctionType: AuctionType,
    val requestId: String,
    val placementId: String,
    val priceFloor: Double,
    val loadListener: IBaseAdLoadListener
) {
    enum class AdState {
        Created,
        Loading,
        Ready,
        Failed,
        Displayed
    }

    @Volatile
    var currentState: AdState = AdState.Created

    abstract val adFormat: AdFormat
    abstract var eventListener: IBaseAdEventListener
    abstract var loadTimer: Timer
    abstract val network: String

    abstract fun dispose()
    abstract fun load(loadParameters: LoadParameters)
    abstract fun show(showParameters: ShowParameters)
}
