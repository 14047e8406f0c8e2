/*
 * Supplies the rewarded-video format and the IronSource network name for a BaseAd adapter. Its
 * load, show and dispose do nothing, so no load or event listener is ever called.
 */
package com.velsavio.ulamandroidsdk

import com.velsavio.ulamandroidsdk.base.AdFormat
import com.velsavio.ulamandroidsdk.base.BaseAd
import com.velsavio.ulamandroidsdk.base.IBaseAdEventListener
import com.velsavio.ulamandroidsdk.base.IBaseAdLoadListener
import com.velsavio.ulamandroidsdk.configurations.models.Network
import com.velsavio.ulamandroidsdk.mediation.AuctionType
import com.velsavio.ulamandroidsdk.parameters.LoadParameters
import com.velsavio.ulamandroidsdk.parameters.ShowParameters
import java.util.Timer

class IronSourceRewardedVideo(
    position: Int,
    auctionType: AuctionType,
    requestId: String,
    placementId: String,
    priceFloor: Double,
    loadListener: IBaseAdLoadListener
) : BaseAd(
    position,
    auctionType,
    requestId,
    placementId,
    priceFloor,
    loadListener
) {
    override val adFormat: AdFormat = AdFormat.RewardedVideo
    override val network: String = Network.IronSource.name
    override lateinit var eventListener: IBaseAdEventListener
    /**
     * Neither lateinit property is assigned in this class, so reading either one throws.
     */
    override lateinit var loadTimer: Timer

    override fun load(loadParameters: LoadParameters) {
    }

    override fun show(showParameters: ShowParameters) {
    }

    override fun dispose() {
    }
}
