package com.velsavio.ulamandroidsdk.mediation.internal

import com.velsavio.ulamandroidsdk.base.AdFormat
import com.velsavio.ulamandroidsdk.base.BaseSDKBiddingAdapter
import com.velsavio.ulamandroidsdk.base.internal.AuctionSessionStore
import com.velsavio.ulamandroidsdk.configurations.models.Network
import com.velsavio.ulamandroidsdk.configurations.models.WaterfallLineItemModel

import java.util.concurrent.ConcurrentHashMap

/**
 * The adapters of the networks that bid, and the bids the server's auction gave them: each bid
 * waits in the session store for its session's auction.
 */
internal class BiddingRegistry {
    val biddingAdapters: MutableMap<Network, BaseSDKBiddingAdapter> = ConcurrentHashMap()

    fun addLineItem(lineItem: WaterfallLineItemModel, adFormat: AdFormat) {
        synchronized(AuctionSessionStore.bids) {
            AuctionSessionStore.bids += lineItem
        }
    }
}
