/*
 * Keeps each format's waterfall and the line items received per session, and runs a session's
 * auction. startAuction locks the format through the session store and takes the session's bids
 * out of the store. It drops the session's received line items and sorts the bids together with
 * the format's current waterfall by price floor. It then loads the items one at a time through
 * load, recording each outcome in the format's stage map. load builds the network's interstitial
 * with a listener that completes a deferred, which the auction awaits. The callback is told the
 * outcome only after the lock is released.
 */
package com.velsavio.ulamandroidsdk.mediation.internal

import com.velsavio.ulamandroidsdk.AppLovinInterstitial
import com.velsavio.ulamandroidsdk.FacebookInterstitial
import com.velsavio.ulamandroidsdk.IronSourceInterstitial
import com.velsavio.ulamandroidsdk.base.AdFormat
import com.velsavio.ulamandroidsdk.base.BaseAd
import com.velsavio.ulamandroidsdk.base.IBaseAdLoadListener
import com.velsavio.ulamandroidsdk.base.internal.AuctionSessionStore
import com.velsavio.ulamandroidsdk.base.internal.AuctionSessionStore.AuctionSession
import com.velsavio.ulamandroidsdk.configurations.models.LoadStatus
import com.velsavio.ulamandroidsdk.configurations.models.Network
import com.velsavio.ulamandroidsdk.configurations.models.WaterfallInfo
import com.velsavio.ulamandroidsdk.configurations.models.WaterfallLineItemModel
import com.velsavio.ulamandroidsdk.mediation.AuctionType
import com.velsavio.ulamandroidsdk.parameters.LoadParameters
import com.velsavio.ulamandroidsdk.shared.logger.LogLevel
import com.velsavio.ulamandroidsdk.utils.ContextHolder
import com.velsavio.ulamandroidsdk.utils.UlamLogger

import kotlinx.coroutines.CompletableDeferred

/**
 * The waterfall of each format and the line items that the sessions receive. An auction tries the
 * session's bids and the format's waterfall, highest price first, one at a time, until an ad loads;
 * each line item's result is kept in the session store for the next waterfall request.
 */
internal class WaterfallManager {
    /**
     * How an auction session ends: with the ad loaded, or without one.
     */
    interface AuctionCallback {
        /**
         * Called once, with the first ad that loaded; the loop stops there.
         */
        fun onAdLoaded(ad: BaseAd)
        /**
         * Called when no item loaded an ad, including when the sorted list was empty.
         */
        fun onAuctionFailed(error: Error)
    }

    /**
     * Replaced as a whole by callers. startAuction reads whatever list is current, and
     * clearSession resets it to empty.
     */
    var interstitialWaterfall: List<WaterfallLineItemModel> = emptyList()
    var rewardedVideoWaterfall: List<WaterfallLineItemModel> = emptyList()

    /**
     * Line items received per session, matched to a session by note == sessionId. Every access
     * synchronizes on this object.
     */
    private val lineItems = mutableListOf<WaterfallLineItemModel>()

    @Synchronized
    fun addLineItem(lineItem: WaterfallLineItemModel, adFormat: AdFormat) {
        lineItems += lineItem
    }

    /**
     * Returns a filtered copy, so the caller can iterate it after the lock is released.
     */
    @Synchronized
    fun getLineItems(session: AuctionSession) = lineItems.filter { it.note == session.sessionId }

    /**
     * The session's line items are dropped, and its format's waterfall is emptied.
     */
    @Synchronized
    fun clearSession(session: AuctionSession) {
        // Only the line items whose note matches the session are removed. Other sessions' items
        // stay.
        lineItems.removeAll { it.note == session.sessionId }
        // The whole format waterfall is emptied, not just this session's part. Another session of
        // the same format would then see an empty waterfall.
        when (session.adFormat) {
            AdFormat.Interstitial -> interstitialWaterfall = emptyList()
            AdFormat.RewardedVideo -> rewardedVideoWaterfall = emptyList()
        }
    }

    /**
     * A suspend function, so it must run in a coroutine. The format's lock from sessionLock is
     * held across every load and is released in finally, even when a load throws. In that case
     * neither callback method is called.
     */
    suspend fun startAuction(session: AuctionSession, callback: AuctionCallback) {
        val format = session.adFormat
        AuctionSessionStore.sessionLock.lock(format)
        var loaded: BaseAd? = null
        try {
            // The session's bids are removed from the shared store under the store's own monitor.
            // A bid taken here is not tried by a later auction.
            val bids = synchronized(AuctionSessionStore.bids) {
                AuctionSessionStore.bids.filter { it.note == session.sessionId }.also { AuctionSessionStore.bids.removeAll(it) }
            }
            // The session's received line items are dropped. The format waterfall is read under
            // the same monitor that addLineItem and clearSession use.
            val waterfall = synchronized(this) {
                lineItems.removeAll { it.note == session.sessionId }
                when (format) {
                    AdFormat.Interstitial -> interstitialWaterfall
                    AdFormat.RewardedVideo -> rewardedVideoWaterfall
                }
            }
            // Stage results go to the store's map for this format and are kept there after the
            // auction.
            val stages = when (format) {
                AdFormat.Interstitial -> AuctionSessionStore.interstitialWaterfallStages
                AdFormat.RewardedVideo -> AuctionSessionStore.rewardedWaterfallStages
            }
            // Bids and waterfall items are tried together in descending priceFloor order, and
            // position is the rank in that merged list. For example, a bid at 3.0 with waterfall
            // items at 5.0 and 1.0 gives position 0 to 5.0, 1 to the bid and 2 to 1.0. Equal
            // floors keep bids first, because the sort is stable.
            for ((position, lineItem) in (bids + waterfall).sortedByDescending { it.priceFloor }.withIndex()) {
                loaded = load(session, position, lineItem)
                synchronized(AuctionSessionStore.sessionLock) {
                    // Entries are keyed by line item id, so a repeated id overwrites the earlier
                    // entry. The writes synchronize on the sessionLock object itself.
                    stages[lineItem.id] = WaterfallInfo(lineItem.network, lineItem.priceFloor, if (loaded == null) LoadStatus.Failed else LoadStatus.Loaded)
                }
                // The first success ends the loop. Items with lower floors are never loaded and
                // get no stage entry.
                if (loaded != null) {
                    break
                }
            }
        } finally {
            AuctionSessionStore.sessionLock.unlock(format)
        }
        // Runs outside the format lock, after finally has released it.
        loaded?.let(callback::onAdLoaded) ?: callback.onAuctionFailed(Error("No line item of the waterfall has an ad"))
    }

    /**
     * The line item's ad once loaded, or null.
     */
    private suspend fun load(session: AuctionSession, position: Int, lineItem: WaterfallLineItemModel): BaseAd? {
        // Without a live context (none set, or the referenced activity already collected), the
        // item counts as failed without being tried.
        val context = ContextHolder.context?.get() ?: return null
        // Bridges the listener callbacks into this suspend function. The first callback completes
        // the deferred, and later complete calls on it have no effect.
        val result = CompletableDeferred<BaseAd?>()
        val listener = object : IBaseAdLoadListener {
            override fun onAdLoaded(adapter: BaseAd) {
                result.complete(adapter)
            }

            override fun onAdLoadFailed(adapter: BaseAd, error: Error) {
                UlamLogger.log(LogLevel.DEBUG, "Auction - SessionId: ${session.sessionId} - ${lineItem.network.value} ${lineItem.id}: ${error.message}")
                // A failed ad is disposed before the auction moves on, so only the ad that loaded
                // stays alive.
                adapter.dispose()
                result.complete(null)
            }
        }
        // A line item with a bid payload is a bidding item; one without a payload is a waterfall
        // item.
        val auctionType = if (lineItem.bidPayload == null) AuctionType.Waterfall else AuctionType.Bidding
        // Only interstitials get an ad here. For rewarded video, or for a network other than these
        // three, ad is null and the item fails after the error log below.
        val ad = if (session.adFormat != AdFormat.Interstitial) null else when (lineItem.network) {
            Network.AppLovin -> AppLovinInterstitial(position, auctionType, session.sessionId, lineItem.id, lineItem.priceFloor, listener)
            Network.Facebook -> FacebookInterstitial(position, auctionType, session.sessionId, lineItem.id, lineItem.priceFloor, listener)
            Network.IronSource -> IronSourceInterstitial(position, auctionType, session.sessionId, lineItem.id, lineItem.priceFloor, listener)
            else -> null
        }
        if (ad == null) {
            UlamLogger.log(LogLevel.ERROR, "Auction - No ${session.adFormat} ad for the network ${lineItem.network.value}")
            return null
        }
        // A missing user id is sent as an empty string.
        ad.load(LoadParameters(context, lineItem.bidPayload, MediationRegistry.userId.orEmpty()))
        // Suspends until one of the listener methods completes result.
        return result.await()
    }
}
