/*
 * Drives AdMob through its engine-facing wrappers inside a started game activity and checks what
 * reaches the engine. It covers consent set before and after init, an interstitial's load, show,
 * revenue and dismissal, a rewarded video's full play, and loads that fail. Callbacks land in the
 * shadow lists, whose interstitial and rewarded parts are cleared before each test. Tests poll
 * them with await because the SDK answers asynchronously.
 */
package com.velsavio.ads.admob

import android.content.Context
import com.lorrafen.consent2.await
import com.velsavio.ads.ShadowAdMobInterstitialWrapper
import com.velsavio.ads.ShadowAdMobRewardedVideosWrapper
import com.velsavio.ads.ShadowAdMobWrapper
import com.velsavio.ads.ironsource.IronSourceWrapper
import com.velsavio.ads.logged
import com.velsavio.ads.startGame
import com.velsavio.framework.VelsavioAndroidActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** AdMob, direct: the engine calls the wrappers; the SDK is the stand-in of stubs/sdk. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdMobWrapper::class, ShadowAdMobInterstitialWrapper::class, ShadowAdMobRewardedVideosWrapper::class])
class AdMobTest {
    private lateinit var game: VelsavioAndroidActivity
    private val interstitialCalls = ShadowAdMobInterstitialWrapper.calls
    private val rewardedCalls = ShadowAdMobRewardedVideosWrapper.calls

    @Before
    fun start() {
        game = startGame()
        interstitialCalls.clear()
        rewardedCalls.clear()
    }

    @Test
    fun initAppliesTheConsentGivenBeforeAndAfterIt() {
        // IronSource debug logging is switched on so that the consent forwarded to it shows up
        // under the "IronSource" tag checked at the end.
        IronSourceWrapper.setLoggingDebug(true)
        AdMobWrapper.setGDPRDataProtectionPolicy(false)
        // held until init runs
        assertEquals(AdMobWrapper.Consent.UNKNOWN, AdMobWrapper.arePersonalizedAdsEnabled())

        assertTrue(AdMobWrapper.init("{}"))
        await { "onSDKInitialized" in ShadowAdMobWrapper.calls }
        assertTrue(AdMobWrapper.isInitialized())
        // The GDPR choice given before init (false) is applied by init and reads back as REVOKED.
        assertEquals(AdMobWrapper.Consent.REVOKED, AdMobWrapper.arePersonalizedAdsEnabled())

        AdMobWrapper.setCCPADataProtectionPolicy(true)
        AdMobWrapper.setNoDataProtectionPolicy()
        // The assertions read the state after both calls, so they check the combined outcome:
        // GRANTED, and gad_rdp stored as 0 in the activity's private preferences. A value of -1
        // would mean it was never written.
        assertEquals(AdMobWrapper.Consent.GRANTED, AdMobWrapper.isRestrictedDataProcessingEnabled())
        assertEquals(0, game.getPreferences(Context.MODE_PRIVATE).getInt("gad_rdp", -1))
        // IronSource is told too
        assertEquals(listOf("1 - setConsent false", "1 - setMetaData do_not_sell=false"), logged("IronSource"))
    }

    @Test
    fun interstitialLoadsShowsWithItsRevenueAndIsDismissed() {
        val interstitial = AdMobInterstitialWrapper(1L, "interstitial-unit")
        interstitial.load()
        // Loading completes asynchronously, so the test waits for isReady before showing.
        await { interstitial.isReady }
        interstitial.show()
        await { interstitialCalls.size == 4 }

        assertEquals(listOf("onInterstitialLoaded AdMob", "onInterstitialShown AdMob",
            "onInterstitialImpressionRevenue AdMob interstitial-unit USD 0.001", "onInterstitialDismissed AdMob"), interstitialCalls)
        // After dismissal, isReady is false again.
        assertFalse(interstitial.isReady)
    }

    @Test
    fun rewardedVideoLoadsPlaysGivesItsRewardAndCloses() {
        assertTrue(AdMobRewardedVideosWrapper.load("rewarded-unit", "rv1"))
        // The first callback is the load's success, so show is called only once the video is
        // ready.
        await { rewardedCalls.isNotEmpty() }
        // show returns true at once; the play's five callbacks arrive later.
        assertTrue(AdMobRewardedVideosWrapper.show("rv1", "player-7", "level=3"))
        await { rewardedCalls.size == 5 }

        assertEquals(listOf("onRewardedVideoLoadSuccess rv1 AdMob", "onRewardedVideoStarted rv1 AdMob",
            "onRewardedVideoImpressionRevenue rv1 AdMob rewarded-unit USD 0.001", "onRewardedVideoCompleted rv1 AdMob reward 1",
            "onRewardedVideoClosed rv1 AdMob"), rewardedCalls)
        // a video plays once: it is loaded again before the next show
        AdMobRewardedVideosWrapper.show("rv1", "player-7", "level=3")
        // Without a new load, the second show adds one more entry, the sixth: a play failure with
        // network UNKNOWN.
        await { rewardedCalls.size == 6 }
        assertEquals("onRewardedVideoPlayFailure rv1 UNKNOWN Ad not yet created", rewardedCalls.last())
    }

    @Test
    fun aLoadWithAnEmptyAdUnitFails() {
        // With an empty ad unit, the interstitial's load still returns and reports failure through
        // its callback with error 1. The rewarded load refuses the empty unit at once by returning
        // false.
        val interstitial = AdMobInterstitialWrapper(2L, "")
        interstitial.load()
        await { interstitialCalls.isNotEmpty() }

        assertEquals(listOf("onInterstitialLoadFailed UNKNOWN Google AdMob Interstitial failed to load with error: 1"), interstitialCalls)
        assertFalse(interstitial.isReady)
        assertFalse(AdMobRewardedVideosWrapper.load("", "rv2"))
    }
}
