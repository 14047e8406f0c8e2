/*
 * Runs the game as UlamHost starts it, under the shadows that record native callbacks and answer
 * AppLovin's settings fetch, and loads interstitial 2 twice. The empty waterfall fails the first
 * load, so the show after it fails too. The second waterfall, written after start, is the one the
 * next load reads: its top bid line fills nothing, so the ironSource line below loads, shows and
 * is dismissed. The whole recorded sequence is then checked in order.
 */
package com.velsavio.ulamcppwrapper

import com.lorrafen.consent2.await
import com.velsavio.hubblecppwrapper.ShadowHubbleWrapper
import com.velsavio.ulamandroidsdk.mediation.internal.InternalMediationHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The waterfall walked down from its highest price, and an empty one, which loads nothing. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHubbleWrapper::class, ShadowULAMWrapper::class, ShadowInterstitialAdWrapper::class, ShadowAppLovinSettingsServer::class])
class UlamWaterfallTest {
    private val host = UlamHost()

    @After
    fun close() = host.close()

    @Test
    fun aLoadFallsDownTheWaterfallAndAnEmptyOneLoadsNothing() {
        // An empty list, so the first load has no line item to try.
        host.data("waterfall.json", "[]")
        host.start()
        host.awaitNetworks()
        val interstitial = InterstitialAdWrapper(2)

        interstitial.loadAd()
        host.awaitCall("onAdLoadFailed 2 No line item of the waterfall has an ad")
        interstitial.showAd()

        // Audience Network's bid is for a placement it has no ad for: the ironSource line item below it loads
        host.data("waterfall.json", """[{"ad_type": "interstitial", "id": "", "network": "facebook", "price_floor": 5.0, "bid": true},
            {"ad_type": "interstitial", "id": "ironsource-instance", "network": "ironsource", "price_floor": 4.0}]""")
        interstitial.loadAd()
        host.awaitCall("onAdLoaded 2")
        interstitial.showAd()
        host.awaitCall("onAdDismissed 2")

        assertEquals(listOf("onULAMInitialised", "onAdLoadFailed 2 No line item of the waterfall has an ad", "onAdShowFailed 2 No interstitial is loaded",
            "onAdLoaded 2", "onAdShown 2", "onAdImpressionRegistered 2 IronSource 0.004 USD publisher_defined ironsource-instance ", "onAdDismissed 2"), ulamCalls)
        // Waited for rather than asserted, as the pool reaches one entry only some time after the
        // callbacks above.
        await(20_000) { InternalMediationHolder.adPool.size() == 1 }
    }
}
