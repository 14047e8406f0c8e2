package com.velsavio.ulamcppwrapper

import com.lorrafen.consent2.await
import com.velsavio.ads.ulam.ShadowAppLovinAdService
import com.velsavio.ads.ulam.ShadowAppLovinInterstitialAd
import com.velsavio.hubblecppwrapper.ShadowHubbleWrapper
import com.velsavio.ulamandroidsdk.mediation.internal.InternalMediationHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * An interstitial through ULAM, as the engine loads and shows it: the stand-in's waterfall has
 * AppLovin's and Audience Network's bids above an ironSource line item, and AppLovin's, the highest,
 * wins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHubbleWrapper::class, ShadowULAMWrapper::class, ShadowAppLovinSettingsServer::class, ShadowInterstitialAdWrapper::class,
    ShadowAppLovinAdService::class, ShadowAppLovinInterstitialAd::class])
class UlamInterstitialTest {
    private val host = UlamHost()

    @After
    fun close() = host.close()

    @Test
    fun anInterstitialIsLoadedFromTheWinningBidShownAndReplaced() {
        host.start()
        host.awaitNetworks()
        val interstitial = InterstitialAdWrapper(1)

        interstitial.loadAd()
        host.awaitCall("onAdLoaded 1")
        val request = host.waterfallRequests().single()
        assertTrue(request, Regex("\"ad_type\":\"interstitial\".*\"bidding_networks\":\\[\\{\"network\":\"(applovin|facebook)\",\"token\":\"[^\"]+\"},\\{\"network\":\"(applovin|facebook)\"").containsMatchIn(request))
        interstitial.showAd()
        host.awaitCall("onAdDismissed 1")
        assertEquals(listOf("onULAMInitialised", "onAdLoaded 1", "onAdShown 1", "onAdImpressionRegistered 1 AppLovin 0.0065 USD exact applovin-bid ",
            "onAdClicked 1", "onAdDismissed 1"), ulamCalls)

        // the shown ad is replaced: a second auction, told how the first one's line item did, fills the pool again
        await(20_000) { InternalMediationHolder.adPool.size() == 1 }
        assertTrue(host.waterfallRequests().last().contains("\"waterfall_info\":[{\"network\":\"applovin\",\"price_floor\":6.5,\"status\":\"loaded\"}]"))
        interstitial.loadAd()
        assertEquals("onAdLoaded 1", ulamCalls.last())
    }
}
