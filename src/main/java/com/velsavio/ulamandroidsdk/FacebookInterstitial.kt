/*
 * Wraps a Facebook bidding interstitial as a BaseAd whose currentState moves from Created to
 * Loading and then to Ready or Failed, and later to Displayed. load checks the state, SDK
 * initialisation and bid payload, then starts a 15-second timer and creates and loads the network
 * ad on a background coroutine. Whichever fires first while the state is still Loading, the SDK
 * callback or the timer, decides the single result sent to loadListener. show proceeds only after
 * a Ready result, and display, dismiss and click callbacks reach eventListener only if it has been
 * assigned.
 */
package com.velsavio.ulamandroidsdk

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.velsavio.ulamandroidsdk.base.AdFormat
import com.velsavio.ulamandroidsdk.base.BaseAd
import com.velsavio.ulamandroidsdk.base.IBaseAdEventListener
import com.velsavio.ulamandroidsdk.base.IBaseAdLoadListener
import com.velsavio.ulamandroidsdk.configurations.models.Network
import com.velsavio.ulamandroidsdk.mediation.AuctionType
import com.velsavio.ulamandroidsdk.parameters.LoadParameters
import com.velsavio.ulamandroidsdk.parameters.ShowParameters
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FacebookInterstitial constructor(
    position: Int,
    auctionType: AuctionType,
    requestId: String,
    placementId: String,
    priceFloor: Double,
    loadListener: IBaseAdLoadListener
) : BaseAd(position, auctionType, requestId, placementId, priceFloor, loadListener) {
    /**
     * Every read is guarded by isInitialized, so display, dismiss, click and show-failure events
     * are silently dropped while no listener has been set.
     */
    override lateinit var eventListener: IBaseAdEventListener
    override lateinit var loadTimer: Timer

    /**
     * Ad creation, loading and showing run on this Default-dispatcher scope, not on the caller's
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    override val adFormat: AdFormat = AdFormat.Interstitial
    override val network: String = Network.Facebook.name
    /**
     * Stays null until load's coroutine builds the network ad, which is why show checks it.
     */
    var interstitialAd: InterstitialAd? = null

    private val adListener: InterstitialAdListener = object : InterstitialAdListener {
        override fun onInterstitialDisplayed(ad: Ad?) {
            // The state is set before the listener is told, so a listener reading currentState
            // already sees Displayed.
            currentState = AdState.Displayed
            if (::eventListener.isInitialized) {
                eventListener.onAdShown(this@FacebookInterstitial)
            }
        }

        override fun onInterstitialDismissed(ad: Ad?) {
            if (::eventListener.isInitialized) {
                eventListener.onAdDismissed(this@FacebookInterstitial)
            }
        }

        override fun onError(ad: Ad?, error: AdError?) {
            // Only an error that arrives while Loading counts as a load failure; after a Ready
            // result or a timeout, errors are ignored here.
            if (currentState == AdState.Loading) {
                loadTimer.cancel()
                loadTimer.purge()
                currentState = AdState.Failed
                // The SDK may pass a null error, so a fixed message keeps the failure report
                // non-empty.
                val errorMessage = if (error != null) error.errorMessage else " Unable to load the Ad from the Adapter."
                loadListener.onAdLoadFailed(
                    this@FacebookInterstitial, Error(
                        errorMessage
                    )
                )
            }
        }

        override fun onAdLoaded(ad: Ad?) {
            // A load that completes after the timer has already set Failed is ignored, so
            // loadListener gets exactly one result.
            if (currentState == AdState.Loading) {
                loadTimer.cancel()
                loadTimer.purge()
                currentState = AdState.Ready
                loadListener.onAdLoaded(this@FacebookInterstitial)
            }
        }

        override fun onAdClicked(ad: Ad?) {
            if (::eventListener.isInitialized) {
                eventListener.onAdClicked(this@FacebookInterstitial)
            }
        }

        // Impressions are not forwarded to eventListener.
        override fun onLoggingImpression(ad: Ad?) {
            /*Sent when an impression is recorded by the Facebook SDK*/
        }
    }

    /**
     * The network ad is destroyed and the load timer is cancelled; the coroutine scope is left untouched.
     */
    override fun dispose() {
        // The timer exists only after load passed its checks, so dispose called earlier must not
        // touch it.
        if (::loadTimer.isInitialized) {
            loadTimer.cancel()
        }
        interstitialAd?.destroy()
    }

    override fun load(loadParameters: LoadParameters) {
        // Only a Created ad may load; this rejection leaves the state as it is, while the later
        // checks move it to Failed.
        if (currentState != AdState.Created) {
            loadListener.onAdLoadFailed(
                this@FacebookInterstitial, Error(
                    "$this Invalid Adapter state"
                )
            )
            return
        }
        if(FacebookAdapterController.isInitialized(loadParameters.context).not()){
            currentState = AdState.Failed
            loadListener.onAdLoadFailed(
                this@FacebookInterstitial, Error(
                    "$this The SDK is not initialised yet"
                )
            )
            return
        }
        // Both a null and an empty bid payload are rejected before any timer or ad is created.
        if(loadParameters.bidPayload.isNullOrEmpty()){
            currentState = AdState.Failed
            loadListener.onAdLoadFailed(
                this@FacebookInterstitial, Error(
                    "$this The Bidding Payload is not valid"
                )
            )
            return
        }
        currentState = AdState.Loading
        loadTimer = Timer()
        // The task runs once after 15000 ms, that is 15 s. It fails the load only if neither
        // onAdLoaded nor onError has already moved the state out of Loading.
        loadTimer.schedule(object : TimerTask() {
            override fun run() {
                // Cancelling its own timer ends the timer's background thread once the single run
                // is done.
                loadTimer.cancel()
                if (currentState == AdState.Loading) {
                    currentState = AdState.Failed
                    loadListener.onAdLoadFailed(
                        this@FacebookInterstitial, Error("${this@FacebookInterstitial} The adapter failed due to load timeout")
                    )
                }
            }
        }, 15000L)
        scope.launch {
            interstitialAd = InterstitialAd(loadParameters.context, placementId)
            if(interstitialAd != null){
                // The listener is attached through the load config, so all of its callbacks refer
                // to this request's ad.
                interstitialAd!!.loadAd(
                    interstitialAd!!.buildLoadAdConfig()
                        .withBid(loadParameters.bidPayload)
                        .withAdListener(adListener)
                        .build()
                )
            } else {
                currentState = AdState.Failed
                loadListener.onAdLoadFailed(
                    this@FacebookInterstitial, Error(
                        "${this@FacebookInterstitial} The SDK is not initialised yet"
                    )
                )
            }
        }
    }

    override fun show(showParameters: ShowParameters) {
        // A null ad, or one that has not reached Ready, is refused here.
        if (interstitialAd == null || currentState != AdState.Ready) {
            if (::eventListener.isInitialized) {
                eventListener.onAdShowFailed(
                    this, Error("$this The ad is not ready to be displayed")
                )
            }
            return
        }
        // Showing is dispatched to the scope, so show returns before the ad is displayed; the
        // display itself is reported through onInterstitialDisplayed.
        scope.launch {
            interstitialAd?.show()
        }
    }

}
