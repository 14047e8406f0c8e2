/*
 * Loads and shows IronSource demand-only interstitials, one placement id per adapter instance, and
 * reports results through the load listener and the event listener. A companion-level list
 * reserves each placement id so that two adapters cannot load the same id at once. The id is
 * released on load failure, timeout, close, show failure, a rejected show, or dispose while Ready.
 * The SDK takes a single interstitial listener, so load registers this instance in a shared map
 * and installs a routing listener that forwards each callback by instanceId. Calls must go load,
 * then show: load only proceeds from Created, and show only from Ready.
 */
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
import java.util.Collections
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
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
        private val loadedPlacements by lazy { Collections.synchronizedList(mutableListOf<String>()) }

        // Listener of the adapter that last loaded each placement id, keyed by that id.
        private val placementListeners = ConcurrentHashMap<String, ISDemandOnlyInterstitialListener>()

        // Single listener given to the SDK; it forwards each callback to the adapter of its instanceId.
        private val routingListener = object : ISDemandOnlyInterstitialListener {
            // A callback whose instanceId is null, or has no registered adapter, is dropped.
            override fun onInterstitialAdReady(instanceId: String?) {
                instanceId?.let { placementListeners[it] }?.onInterstitialAdReady(instanceId)
            }

            override fun onInterstitialAdLoadFailed(instanceId: String?, ironSourceError: IronSourceError?) {
                instanceId?.let { placementListeners[it] }?.onInterstitialAdLoadFailed(instanceId, ironSourceError)
            }

            override fun onInterstitialAdOpened(instanceId: String) {
                placementListeners[instanceId]?.onInterstitialAdOpened(instanceId)
            }

            override fun onInterstitialAdClosed(instanceId: String) {
                placementListeners[instanceId]?.onInterstitialAdClosed(instanceId)
            }

            override fun onInterstitialAdShowFailed(instanceId: String, ironSourceError: IronSourceError?) {
                placementListeners[instanceId]?.onInterstitialAdShowFailed(instanceId, ironSourceError)
            }

            override fun onInterstitialAdClicked(instanceId: String) {
                placementListeners[instanceId]?.onInterstitialAdClicked(instanceId)
            }
        }
    }

    override val adFormat: AdFormat = AdFormat.Interstitial
    /**
     * SDK calls are launched on this scope, so load and show return before IronSource is actually
     * asked to load or show.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    override val network: String = Network.IronSource.name
    override lateinit var eventListener: IBaseAdEventListener
    /**
     * It is assigned only in load, before this instance's listener is registered, so the load
     * callbacks never reach it unassigned.
     */
    override lateinit var loadTimer: Timer

    /**
     * Callbacks reach this listener only for this adapter's placement id, as routed by instanceId.
     */
    private val demandOnlyListener = object : ISDemandOnlyInterstitialListener {
        // This only acts while Loading, so a ready callback arriving after the timeout (state
        // Failed) is ignored. Cancelling the timer keeps a later timeout from also reporting
        // failure.
        override fun onInterstitialAdReady(instanceId: String?) {
            if (currentState == AdState.Loading) {
                currentState = AdState.Ready
                loadTimer.cancel()
                loadTimer.purge()
                loadListener.onAdLoaded(this@IronSourceInterstitial)
            }
        }

        // Releasing the placement id lets another adapter load the same id after this failure.
        override fun onInterstitialAdLoadFailed(instanceId: String?, ironSourceError: IronSourceError?) {
            if (currentState == AdState.Loading) {
                currentState = AdState.Failed
                loadTimer.cancel()
                loadTimer.purge()
                loadedPlacements.remove(placementId)
                loadListener.onAdLoadFailed(
                    adapter = this@IronSourceInterstitial,
                    error = Error(ironSourceError?.errorMessage)
                )
            }
        }

        // The placement stays reserved while the ad is on screen and is released only by close or
        // show failure.
        override fun onInterstitialAdOpened(instanceId: String) {
            currentState = AdState.Displayed
            if (::eventListener.isInitialized) {
                eventListener.onAdShown(this@IronSourceInterstitial)
            }
        }

        // Each event callback is skipped when the caller never set eventListener, so no lateinit
        // exception is thrown.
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

    /**
     * Checks run in order: SDK initialised, then state Created, then placement free. The first
     * failing check reports a load failure and leaves the adapter Failed.
     */
    override fun load(loadParameters: LoadParameters) {
        if (!IronSourceAdapterController.isInitialized) {
            loadListener.onAdLoadFailed(this, Error("$this The SDK is not initialised yet"))
            currentState = AdState.Failed
            return
        }

        if (currentState != AdState.Created) {
            loadListener.onAdLoadFailed(this, Error("$this Invalid Adapter state"))
            currentState = AdState.Failed
            return
        }

        // The check and the reservation happen under the list's lock, so two adapters racing on
        // one id cannot both pass. For example, if adapter A holds "p1", adapter B asking for "p1"
        // fails here until A releases it.
        if (synchronized(loadedPlacements) { loadedPlacements.contains(placementId) || !loadedPlacements.add(placementId) }) {
            loadListener.onAdLoadFailed(this, Error("$this" + "The placementId has already loaded in the IronSource Adapter"))
            currentState = AdState.Failed
            return
        }

        currentState = AdState.Loading

        // This is a one-shot 15000 ms timeout on the timer's own thread. If the state is still
        // Loading when it fires, the adapter fails and frees its placement.
        loadTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // Cancelling inside run ends the timer thread once the single task has fired.
                    loadTimer.cancel()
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

        // Registering before loading means the SDK's ready or failed callback for this placement
        // finds this adapter. A later load of the same id overwrites the entry.
        scope.launch {
            // Each load registers this adapter for its placement id; the SDK-wide listener routes
            // demand-only interstitial callbacks to the adapter registered for their instanceId.
            placementListeners[placementId] = demandOnlyListener
            IronSource.setISDemandOnlyInterstitialListener(routingListener)
            // This requires loadParameters.context to be an Activity; the cast throws inside the
            // coroutine otherwise.
            IronSource.loadISDemandOnlyInterstitial(loadParameters.context as Activity, placementId)
        }
    }

    /**
     * Show needs both the adapter's Ready state and the SDK's own readiness. Either failing
     * releases the reservation and reports a show failure, without changing currentState.
     */
    override fun show(showParameters: ShowParameters) {
        if (currentState != AdState.Ready) {
            loadedPlacements.remove(placementId)
            if (::eventListener.isInitialized) {
                eventListener.onAdShowFailed(this, Error("$this The ad is not ready to be displayed"))
            }
            return
        }

        if (!IronSource.isISDemandOnlyInterstitialReady(placementId)) {
            loadedPlacements.remove(placementId)
            if (::eventListener.isInitialized) {
                eventListener.onAdShowFailed(this, Error("$this The ad is not ready to be displayed"))
            }
            return
        }
        // The outcome arrives later through onInterstitialAdOpened or onInterstitialAdShowFailed.
        scope.launch {
            IronSource.showISDemandOnlyInterstitial(placementId)
        }
    }

    /**
     * The id is released only from Ready. The failure, timeout, close and show-failure paths
     * release it themselves.
     */
    override fun dispose() {
        if (currentState == AdState.Ready) {
            loadedPlacements.remove(placementId)
        }
    }
}
