package com.velsavio.ulamandroidsdk.base.internal

import com.velsavio.ulamandroidsdk.base.AdFormat
import com.velsavio.ulamandroidsdk.configurations.models.WaterfallInfo
import com.velsavio.ulamandroidsdk.configurations.models.WaterfallLineItemModel

/**
 * What the auctions share: the session of each format, the lock held on a format while its auction
 * runs, the results of the last auctions' line items (sent with the next waterfall request) and
 * the bids that wait for their session's auction.
 */
internal object AuctionSessionStore {
    class AuctionSession(val sessionId: String, val adFormat: AdFormat)

    class SessionLock {
        private val locked = mutableSetOf<AdFormat>()

        @Synchronized
        fun isLocked(adFormat: AdFormat) = adFormat in locked

        @Synchronized
        fun lock(adFormat: AdFormat) = locked.add(adFormat)

        @Synchronized
        fun unlock(adFormat: AdFormat) = locked.remove(adFormat)
    }

    val sessionLock = SessionLock()
    var interstitialSession: AuctionSession? = null
    var rewardedVideoSession: AuctionSession? = null
    val interstitialWaterfallStages = mutableMapOf<String, WaterfallInfo>()
    val rewardedWaterfallStages = mutableMapOf<String, WaterfallInfo>()
    val bids = mutableListOf<WaterfallLineItemModel>()
}
