/*
 * Declares the AppLovin rewarded-video adapter on BaseAd with the RewardedVideo format and the
 * AppLovin network name. It takes the same constructor parameters as the interstitial adapter, so
 * both can be built the same way. Its eventListener and loadTimer are lateinit properties that
 * this class never assigns.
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

class AppLovinRewardedVideo(
    position: Int,
    auctionType: AuctionType,
    requestId: String,
    placementId: String,
    priceFloor: Double,
    loadListener: IBaseAdLoadListener
) : BaseAd(position, auctionType, requestId, placementId, priceFloor, loadListener) {

    override val adFormat: AdFormat = AdFormat.RewardedVideo
    override lateinit var eventListener: IBaseAdEventListener
    override lateinit var loadTimer: Timer
    private val networkName: String = Network.AppLovin.name

    /**
     * Returns the name read once from Network.AppLovin when the instance is built.
     */
    override val network: String
        get() = networkName

    override fun dispose() {
    }

    override fun load(loadParameters: LoadParameters) {
    }

    override fun show(showParameters: ShowParameters) {
    }
}
