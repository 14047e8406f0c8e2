/*
 * Declares the Facebook rewarded-video format as a BaseAd. It takes the same constructor arguments
 * as the interstitial and fixes adFormat to RewardedVideo and network to the Facebook network
 * name.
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

class FacebookRewardedVideo  constructor(
    position: Int,
    auctionType: AuctionType,
    requestId: String,
    placementId: String,
    priceFloor: Double,
    loadListener: IBaseAdLoadListener
) : BaseAd(position, auctionType, requestId, placementId, priceFloor, loadListener) {
    /**
     * Both lateinit properties throw UninitializedPropertyAccessException if they are read before
     * being assigned.
     */
    override lateinit var eventListener: IBaseAdEventListener
    override lateinit var loadTimer: Timer
    override val adFormat: AdFormat = AdFormat.RewardedVideo
    override val network: String = Network.Facebook.name

    override fun dispose() {
    }

    override fun load(loadParameters: LoadParameters) {
    }

    override fun show(showParameters: ShowParameters) {
    }
}
