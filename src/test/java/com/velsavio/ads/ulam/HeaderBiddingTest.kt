/*
 * Drives each bidder adapter through a full mediated round in which every load is preceded by a
 * bid. The bid helper requests a bid, waits until the recorded bid callback is the newest entry in
 * the shared calls list, and then notifies the win. Only after that does the load run. Each test
 * compares the round's callbacks in order, then the SDK's log lines for the win notices and
 * consent. Last, it checks that a bid for an empty placement reports a price of zero and a
 * failure. The calls list is cleared before that last step so that it holds only the bid's answer.
 */
package com.velsavio.ads.ulam

import com.lorrafen.consent2.await
import com.velsavio.ads.logged
import com.velsavio.ads.startGame
import com.velsavio.ads.ulam.bidmachine.BidMachineAdapterConfigAdColony
import com.velsavio.ads.ulam.bidmachine.BidMachineAdapterConfigFacebook
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Header bidding for the mediator, on the BiddingKit and BidMachine stand-ins (stubs/sdk): each ad is
 * bid for, the bid's price reported, the win notified, and the ad loaded with the bid and shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGenericAdapter::class, ShadowAdapterInitialisationParametersCompanion::class,
    ShadowAdapterLoadParametersCompanion::class, ShadowAdapterShowParametersCompanion::class,
    ShadowFacebookBidderAdapter::class, ShadowBidMachineBidderAdapter::class])
class HeaderBiddingTest {
    /**
     * This is the same list object that ShadowGenericAdapter and the bidder shadows record into,
     * so playRound's clear and every recorded callback show up here.
     */
    private val calls = ShadowGenericAdapter.calls

    @Before
    fun start() {
        startGame()
    }

    /** Bids for the placement, waits for the bid's price, then tells the bidder whether it won. */
    private fun bid(request: (String) -> Unit, notify: (Boolean) -> Unit, placement: String, win: Boolean) {
        request(placement)
        // The check looks only at the newest entry. Any callback recorded after the bid's answer
        // keeps this wait from ending.
        await { calls.last().startsWith("onBidRequested") }
        // The win is notified only once the price has been reported, and always before the
        // caller's load runs.
        notify(win)
    }

    @Test
    fun audienceNetworkBidder() {
        FacebookBidderAdapter.setCCPADataProtectionPolicy(true)
        val bidder = FacebookBidderAdapter()
        // The bidder takes plain Strings, so the round is built directly. emptyPlacement is false
        // because playRound's empty load is skipped for bid-driven networks; the empty bid is
        // checked at the end instead.
        val round = MediatedNetwork({ bidder.initializeSDK("fb-app") },
            { bid(bidder::getInterstitialBidRequest, bidder::notifyInterstitialBidWin, it, true); bidder.loadInterstitial(it) },
            bidder::showInterstitial,
            { bid(bidder::getRewardedVideoBidRequest, bidder::notifyRewardedVideoBidWin, it, true); bidder.loadRewardedVideo(it, "player-7", "level=3") },
            bidder::showRewardedVideo).playRound("fb-int", "fb-rv", emptyPlacement = false)

        // Every bid answer, price 0.01 and success true, sits just before its load. The reward has
        // an empty name and amount 0, which leaves two spaces in its entry.
        assertEquals(listOf("onNetworkSDKInitialised facebook_bidder true",
            "onBidRequestedInterstitials 0.01 true", "loadInterstitial fb-int 0", "onInterstitialLoaded fb-int facebook",
            "showInterstitial fb-int true", "onInterstitialShown fb-int facebook", "onInterstitialDismissed fb-int facebook",
            "onBidRequestedRewardedVideos 0.01 true", "loadRewardedVideo fb-rv 0", "onRewardedVideoLoaded fb-rv facebook",
            "showRewardedVideo fb-rv true", "onRewardedVideoShown fb-rv facebook", "onRewardedVideoRewarded fb-rv  0 facebook",
            "onRewardedVideoDismissed fb-rv facebook"), round)
        // Win notices are logged asynchronously, so the test waits for both. They are compared as
        // a set because their order is not fixed.
        await { logged("BiddingKit").size == 2 }
        assertEquals(setOf("win notified for fb-int INTERSTITIAL at 0.01", "win notified for fb-rv REWARDED_VIDEO at 0.01"),
            logged("BiddingKit").toSet())
        // With the CCPA policy set to true before the bidder was made, the options list is empty.
        assertEquals(listOf("data processing options []"), logged("AudienceNetwork"))

        // a bid for an empty placement fails, at no price
        calls.clear()
        bidder.getInterstitialBidRequest("")
        await { calls.isNotEmpty() }
        // Only the bid answer is recorded, at 0.0 and false. No load follows it.
        assertEquals(listOf("onBidRequestedInterstitials 0.0 false"), calls)
    }

    @Test
    fun bidMachineBidderWithItsNetworks() {
        BidMachineBidderAdapter.setLoggingDebug(true)
        BidMachineBidderAdapter.setGDPRDataProtectionPolicy(true)
        BidMachineBidderAdapter.setUserId("player-7")
        // The rewarded zone is passed empty, and the registerNetworks line expected below lists
        // only InterstitialVideo for this network.
        BidMachineAdapterConfigAdColony().initialize("adcolony-app", "zone-int", "")
        BidMachineAdapterConfigFacebook().initialize("fb-app", "fb-int", "fb-rv")
        val bidder = BidMachineBidderAdapter()
        // This bidder takes parameter objects, so companions wraps each String placement, and the
        // bid lambdas read placementId back from the load object.
        val round = companions("bidmachine-seller", arrayOf(), bidder::initializeSDK,
            { bid(bidder::getInterstitialBidRequest, bidder::notifyInterstitialBidWin, it.placementId, true); bidder.loadInterstitial(it) },
            bidder::showInterstitial,
            { bid(bidder::getRewardedVideoBidRequest, bidder::notifyRewardedVideoBidWin, it.placementId, true); bidder.loadRewardedVideo(it) },
            bidder::showRewardedVideo).playRound("bm-int", "bm-rv", emptyPlacement = false)

        assertEquals(listOf("onNetworkSDKInitialised bidmachine_bidder true",
            "onBidRequestedInterstitials 0.01 true", "loadInterstitial bm-int 0", "onInterstitialLoaded bm-int bidmachine",
            "showInterstitial bm-int true", "onInterstitialShown bm-int bidmachine", "onInterstitialDismissed bm-int bidmachine",
            "onBidRequestedRewardedVideos 0.01 true", "loadRewardedVideo bm-rv 0", "onRewardedVideoLoaded bm-rv bidmachine",
            "showRewardedVideo bm-rv true", "onRewardedVideoShown bm-rv bidmachine", "onRewardedVideoRewarded bm-rv  0 bidmachine",
            "onRewardedVideoDismissed bm-rv bidmachine"), round)
        // The wait counts only entries starting with "notify", so the setup lines already logged
        // do not satisfy it early.
        await { logged("BidMachine").count { it.startsWith("notify") } == 2 }
        // consent, the configured networks registered before the start, and both wins
        assertEquals(listOf("setSubjectToGDPR true", "setConsentConfig true 1",
            "registerNetworks [adcolony adcolony-app {InterstitialVideo=zone-int}, meta_audience fb-app {InterstitialVideo=fb-int, RewardedVideo=fb-rv}]",
            "initialize bidmachine-seller"), logged("BidMachine").take(4))
        // The first four log lines are fixed in order. Everything after them must be exactly the
        // two win notices, in either order.
        assertEquals(setOf("notifyMediationWin bm-int 0.01", "notifyMediationWin bm-rv 0.01"), logged("BidMachine").drop(4).toSet())

        calls.clear()
        // An empty rewarded bid fails the same way as the empty interstitial bid in the Audience
        // Network test.
        bidder.getRewardedVideoBidRequest("")
        await { calls.isNotEmpty() }
        assertEquals(listOf("onBidRequestedRewardedVideos 0.0 false"), calls)
    }
}
