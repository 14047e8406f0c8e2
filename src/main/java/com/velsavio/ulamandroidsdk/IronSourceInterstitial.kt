package com.velsavio.ulamandroidsdk

import android.app.Activity
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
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

class IronSourceInterstitial(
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
    companion object {
        // Placement ids currently taken by an interstitial of this adapter, shared across instances.
        private val loadedPlacements by lazy { mutableListOf<String>() }
    }

    override val adFormat: AdFormat = AdFormat.Interstitial
    private val scope = CoroutineScope(Dispatchers.Default)
    override val network: String = Network.IronSource.name
    override lateinit var eventListener: IBaseAdEventListener
    override lateinit var loadTimer: Timer

    /**
     * Callbacks are not filtered by instanceId, so they are applied to this adapter whatever id
     * they carry.
     */
    private val demandOnlyListener = object : ISDemandOnlyInterstitialListener {
        override fun onInterstitialAdReady(instanceId: String?) {
            // Callbacks are honoured only while Loading, so a late ready after the timeout or a
            // failure cannot flip a Failed adapter back to Ready or report a second load result.
            if (currentState == AdState.Loading) {
                currentState = AdState.Ready
                loadTimer.cancel()
                loadTimer.purge()
                loadListener.onAdLoaded(this@IronSourceInterstitial)
            }
        }

        override fun onInterstitialAdLoadFailed(instanceId: String?, ironSourceError: IronSourceError?) {
            if (currentState == AdState.Loading) {
                currentState = AdState.Failed
                loadTimer.cancel()
                loadTimer.purge()
                // The placement id is freed on every terminal path (load failure, timeout, close,
                // show failure) so it never stays taken after this adapter is done with it.
                loadedPlacements.remove(placementId)
                loadListener.onAdLoadFailed(
                    adapter = this@IronSourceInterstitial,
                    error = Error(ironSourceError?.errorMessage)
                )
            }
        }

        override fun onInterstitialAdOpened(instanceId: String) {
            currentState = AdState.Displayed
            // The event listener is assigned from outside and may still be unset, so each callback
            // checks it before use.
            if (::eventListener.isInitialized) {
                eventListener.onAdShown(this@IronSourceInterstitial)
            }
        }

        override fun onInterstitialAdClosed(instanceId: String) {
            loadedPlacements.remove(placementId)
            if (::eventListener.isInitialized) {
                eventListener.onAdDismissed(this@IronSourceInterstitial)
            }
        }

        override fun onInterstitialAdShowFailed(instanceId: String, ironSourceError: IronSourceError?) {
            loadedPlacements.remove(placementId)
            if (::eventListener.isInitialized) {
                eventListener.onAdShowFailed(this@IronSourceInterstitial, Error(ironSourceError?.errorMessage))
            }
        }

        override fun onInterstitialAdClicked(instanceId: String) {
            if (::eventListener.isInitialized) {
                eventListener.onAdClicked(this@IronSourceInterstitial)
            }
        }
    }

    override fun load(loadParameters: LoadParameters) {
        if (!IronSourceAdapterController.isInitialized) {
            loadListener.onAdLoadFailed(this, Error("$this The SDK is not initialised yet"))
            currentState = AdState.Failed
            return
        }

        // Only a freshly Created adapter may load; any other state is reported as a failure and
        // moves to Failed.
        if (currentState != AdState.Created) {
            loadListener.onAdLoadFailed(this, Error("$this Invalid Adapter state"))
            currentState = AdState.Failed
            return
        }

        // A placement id can be held by only one interstitial of this adapter at a time, so a
        // second load for the same id fails at once instead of sharing one demand-only instance.
        if (loadedPlacements.contains(placementId)) {
            loadListener.onAdLoadFailed(this, Error("$this" + "The placementId has already loaded in the IronSource Adapter"))
            currentState = AdState.Failed
            return
        }

        loadedPlacements.add(placementId)
        currentState = AdState.Loading

        // If no ready or failed callback arrives within 15000 ms while still Loading, the load
        // fails and the placement id is released so a later adapter can use it.
        loadTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    if (currentState == AdState.Loading) {
                        currentState = AdState.Failed
                        loadedPlacements.remove(placementId)
                        loadListener.onAdLoadFailed(
                            adapter = this@IronSourceInterstitial,
                            error = Error("${this@IronSourceInterstitial} The adapter failed due to load timeout")
                        )
                    }
                }

            }, 15000L)
        }

        scope.launch {
            // The listener is set right before each load; the last adapter to load receives all
            // demand-only interstitial callbacks.
            IronSource.setISDemandOnlyInterstitialListener(demandOnlyListener)
            // The context must be an Activity; any other context makes this cast throw.
            IronSource.loadISDemandOnlyInterstitial(loadParameters.context as Activity, placementId)
        }
    }

    override fun show(showParameters: ShowParameters) {
        if (currentState != AdState.Ready) {
            loadedPlacements.remove(placementId)
            if (::eventListener.isInitialized) {
                eventListener.onAdShowFailed(this, Error("$this The ad is not ready to be displayed"))
            }
            return
        }

        // The SDK is asked again before showing, because an ad reported Ready can later become
        // unavailable.
        if (!IronSource.isISDemandOnlyInterstitialReady(placementId)) {
            loadedPlacements.remove(placementId)
            if (::eventListener.isInitialized) {
                eventListener.onAdShowFailed(this, Error("$this The ad is not ready to be displayed"))
            }
            return
        }
        scope.launch {
            IronSource.showISDemandOnlyInterstitial(placementId)
        }
    }

    override fun dispose() {
    }
}
