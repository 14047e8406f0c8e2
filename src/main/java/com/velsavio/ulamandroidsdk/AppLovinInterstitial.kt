/*
 * Loads one AppLovin interstitial from a bid token and shows it through an AppLovin dialog.
 * Progress goes to the BaseAd load listener and the event listener. load checks the state, SDK
 * readiness and the payload, moves to Loading and starts a 15-second timer. It then builds the
 * dialog, attaches the display listener and requests the ad on a background coroutine. The ad
 * callbacks and the timer race to leave Loading, and each does a check-and-set on currentState
 * under the instance lock, so only the first to act reports. show needs the Ready state plus the
 * ad and dialog kept from loading.
 */
package com.velsavio.ulamandroidsdk

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.adview.AppLovinInterstitialAdDialog
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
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

class AppLovinInterstitial(
    position: Int,
    auctionType: AuctionType,
    requestId: String,
    placementId: String,
    priceFloor: Double,
    loadListener: IBaseAdLoadListener
) :
    BaseAd(position, auctionType, requestId, placementId, priceFloor, loadListener) {

    override val adFormat: AdFormat = AdFormat.Interstitial
    override lateinit var eventListener: IBaseAdEventListener
    override lateinit var loadTimer: Timer
    private var loadedAd: AppLovinAd? = null
    private var dialog: AppLovinInterstitialAdDialog? = null
    private val networkName: String = Network.AppLovin.name
    private val scope = CoroutineScope(Dispatchers.Default)

    /** Ad Listeners **/
    private val adLoadListener = object : AppLovinAdLoadListener {

        // Shared failure path for both load callbacks. Under the instance lock it moves Loading to
        // Failed, and only then stops the timer and notifies the listener. A failure arriving
        // after a timeout or after a success therefore reports nothing.
        private fun reportLoadFailure(message: String) {
            val failed = synchronized(this@AppLovinInterstitial) {
                (currentState == AdState.Loading).also { if (it) currentState = AdState.Failed }
            }
            if (failed) {
                loadTimer.cancel()
                loadTimer.purge()
                loadListener.onAdLoadFailed(
                    this@AppLovinInterstitial,
                    Error(message)
                )
            }
        }

        override fun adReceived(appLovinAd: AppLovinAd?) {
            // A null ad short-circuits past the lock and goes straight to the failure path. A
            // non-null ad becomes Ready only if the state is still Loading. For an ad arriving
            // after the timeout has set Failed, reportLoadFailure also finds no Loading state, so
            // nothing fires.
            val ready = appLovinAd != null && synchronized(this@AppLovinInterstitial) {
                (currentState == AdState.Loading).also { if (it) currentState = AdState.Ready }
            }
            if (!ready) {
                reportLoadFailure("${this@AppLovinInterstitial} Unable to load the Ad from the Adapter.")
            } else {
                loadTimer.cancel()
                loadTimer.purge()
                // Kept for show, which reads it together with dialog.
                loadedAd = appLovinAd
                loadListener.onAdLoaded(
                    this@AppLovinInterstitial
                )
            }
        }

        override fun failedToReceiveAd(errorCode: Int) {
            reportLoadFailure("${this@AppLovinInterstitial} Unable to load the Ad from the Adapter. Error code: $errorCode.")
        }
    }
    /**
     * One instance is registered on the dialog both as click listener and as display listener.
     */
    private val displayListener = DisplayListener()

    /** Inner Class **/
    private inner class DisplayListener : AppLovinAdClickListener,
        com.applovin.impl.sdk.ad.g {
        override fun adClicked(ad: AppLovinAd) {
            if (this@AppLovinInterstitial::eventListener.isInitialized) {
                this@AppLovinInterstitial.eventListener.onAdClicked(
                    this@AppLovinInterstitial
                )
            }
        }

        override fun adDisplayed(ad: AppLovinAd) {
            // Leaving Ready here makes any later show call take its failure branch.
            currentState = AdState.Displayed
            if (this@AppLovinInterstitial::eventListener.isInitialized) {
                this@AppLovinInterstitial.eventListener.onAdShown(
                    this@AppLovinInterstitial
                )
            }
        }

        override fun adHidden(ad: AppLovinAd) {
            if (this@AppLovinInterstitial::eventListener.isInitialized) {
                this@AppLovinInterstitial.eventListener.onAdDismissed(
                    this@AppLovinInterstitial
                )
            }
        }

        override fun onAdDisplayFailed(message: String) {
            if (this@AppLovinInterstitial::eventListener.isInitialized) {
                this@AppLovinInterstitial.eventListener.onAdShowFailed(
                    this@AppLovinInterstitial,
                    Error(message)
                )
            }
        }
    }

    override val network: String
        get() = networkName

    /**
     * Drops the ad and dialog references, so a later show fails its null check and reports
     * onAdShowFailed.
     */
    override fun dispose() {
        loadedAd = null
        dialog = null
    }

    override fun load(loadParameters: LoadParameters) {

        // Only a fresh Created instance may load. A repeated call is rejected without touching the
        // state, so a load already in flight keeps running.
        if (currentState != AdState.Created) {
            super.loadListener.onAdLoadFailed(
                this@AppLovinInterstitial,
                Error("$this Invalid Adapter state")
            )
            return
        }

        // Each failed precondition sets Failed before reporting. Since Failed is not Created, this
        // instance can never load again.
        if (!AppLovinAdapterController.isAppLovinInitialized()) {
            currentState = AdState.Failed
            super.loadListener.onAdLoadFailed(
                this@AppLovinInterstitial,
                Error("$this The SDK is not initialised yet")
            )
            return
        }
        // Rejects both a null and an empty bid token before any request is made.
        if (loadParameters.bidPayload.isNullOrEmpty()) {
            currentState = AdState.Failed
            super.loadListener.onAdLoadFailed(
                this@AppLovinInterstitial,
                Error("$this The Bidding Payload is not valid")
            )
            return
        }

        val sdk = AppLovinAdapterController.getAppLovinSdk()
        if (sdk == null) {
            currentState = AdState.Failed
            super.loadListener.onAdLoadFailed(
                this@AppLovinInterstitial,
                Error("$this The SDK is not initialised yet")
            )
            return
        }

        // Loading is set before the timer and the request start, so callbacks arriving quickly
        // find the state they check for.
        currentState = AdState.Loading
        loadTimer = Timer()
        // Fail the load if the network has not answered within 15 seconds
        loadTimer.schedule(object : TimerTask() {
            override fun run() {
                // The timer is always cancelled to end its thread, but reports only if still
                // Loading. For example, an ad received at 3 s cancels the timer first; with no
                // answer by 15000 ms, this sets Failed instead.
                val timedOut = synchronized(this@AppLovinInterstitial) {
                    (currentState == AdState.Loading).also { if (it) currentState = AdState.Failed }
                }
                loadTimer.cancel()
                if (timedOut) {
                    super@AppLovinInterstitial.loadListener.onAdLoadFailed(
                        this@AppLovinInterstitial,
                        Error("${this@AppLovinInterstitial} The adapter failed due to load timeout")
                    )
                }
            }
        }, 15000L)
        // load returns at once while this runs on Dispatchers.Default. Both listeners are attached
        // before loadNextAdForAdToken is called.
        scope.launch {
            dialog =
                AppLovinInterstitialAd.create(sdk, loadParameters.context)
            dialog?.setAdClickListener(displayListener)
            dialog?.setAdDisplayListener(displayListener)
            sdk.adService.loadNextAdForAdToken(loadParameters.bidPayload, adLoadListener)
        }
    }

    override fun show(showParameters: ShowParameters) {
        scope.launch {
            // Local copies keep the null checks and the showAndRender call on the same values,
            // even if dispose clears the fields meanwhile.
            val ad = loadedAd
            val adDialog = dialog
            if (currentState == AdState.Ready && ad != null && adDialog != null) {
                adDialog.showAndRender(ad)
            } else {
                eventListener.onAdShowFailed(
                    this@AppLovinInterstitial,
                    Error("${this@AppLovinInterstitial} Unable to load the Ad from the Adapter.")
                )
            }
        }
    }
}
