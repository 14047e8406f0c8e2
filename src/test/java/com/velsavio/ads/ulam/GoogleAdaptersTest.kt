/*
 * Runs the mediator's Google AdMob and Ad Manager adapters through one round each: interstitial,
 * then rewarded video, then a failing load. It uses the companions and playRound helpers and
 * compares the recorded calls and callbacks in order. Each test also checks the gad_rdp value the
 * CCPA choice leaves in the activity's preferences.
 */
package com.velsavio.ads.ulam

import android.content.Context
import com.velsavio.ads.startGame
import com.velsavio.framework.VelsavioAndroidActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The mediator's Google networks, AdMob and Ad Manager, on the Google Mobile Ads stand-in (stubs/sdk). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGenericAdapter::class, ShadowAdapterInitialisationParametersCompanion::class,
    ShadowAdapterLoadParametersCompanion::class, ShadowAdapterShowParametersCompanion::class])
class GoogleAdaptersTest {
    private lateinit var game: VelsavioAndroidActivity

    @Before
    fun start() {
        // Each test starts a fresh game activity, whose preferences hold gad_rdp.
        game = startGame()
    }

    @Test
    fun adMob() {
        GoogleAdMobAdapter.setGDPRDataProtectionPolicy(false)
        GoogleAdMobAdapter.setCCPADataProtectionPolicy(false)
        val adapter = GoogleAdMobAdapter()
        // The round's last step is a load with an empty id. It is recorded as "loadInterstitial
        // 0", with two spaces, and fails with error 1.
        val calls = companions("", arrayOf(), adapter::initializeSDK, adapter::loadInterstitial, adapter::showInterstitial,
            adapter::loadRewardedVideo, adapter::showRewardedVideo).playRound("admob-int", "admob-rv")

        assertEquals(listOf("onNetworkSDKInitialised admob true",
            "loadInterstitial admob-int 0", "onInterstitialLoaded admob-int admob",
            "showInterstitial admob-int true", "onInterstitialShown admob-int admob", "onInterstitialDismissed admob-int admob",
            "loadRewardedVideo admob-rv 0", "onRewardedVideoLoaded admob-rv admob",
            "showRewardedVideo admob-rv true", "onRewardedVideoShown admob-rv admob", "onRewardedVideoRewarded admob-rv reward 1 admob",
            "onRewardedVideoDismissed admob-rv admob",
            "loadInterstitial  0", "onInterstitialFailedToLoad Google AdMob Interstitial failed to load with error:1  admob"), calls)
        // CCPA false leaves gad_rdp at 1; the Ad Manager test, with CCPA true, leaves 0.
        assertEquals(1, game.getPreferences(Context.MODE_PRIVATE).getInt("gad_rdp", -1))
        // the rewarded ad was taken at its show: a second show has no ad to show
        assertFalse(adapter.showRewardedVideo(Engine.showParameters("admob-rv")))
    }

    /** Ad Manager starts as initialised (the SDK is the one AdMob initialises): its init reports nothing. */
    @Test
    fun adManager() {
        // Only CCPA is set here, and its true value is checked at the end as gad_rdp 0.
        GoogleAdManagerAdapter.setCCPADataProtectionPolicy(true)
        val adapter = GoogleAdManagerAdapter()
        val calls = companions("", arrayOf(), adapter::initializeSDK, adapter::loadInterstitial, adapter::showInterstitial,
            adapter::loadRewardedVideo, adapter::showRewardedVideo).playRound("gam-int", "gam-rv", reportsInitialisation = false)

        // The list has no onNetworkSDKInitialised entry, and every callback names the network
        // googleadmanager instead of admob.
        assertEquals(listOf("loadInterstitial gam-int 0", "onInterstitialLoaded gam-int googleadmanager",
            "showInterstitial gam-int true", "onInterstitialShown gam-int googleadmanager", "onInterstitialDismissed gam-int googleadmanager",
            "loadRewardedVideo gam-rv 0", "onRewardedVideoLoaded gam-rv googleadmanager",
            "showRewardedVideo gam-rv true", "onRewardedVideoShown gam-rv googleadmanager",
            "onRewardedVideoRewarded gam-rv reward 1 googleadmanager", "onRewardedVideoDismissed gam-rv googleadmanager",
            "loadInterstitial  0", "onInterstitialFailedToLoad Google AdManager Interstitial failed to load with error:1  googleadmanager"), calls)
        assertEquals(0, game.getPreferences(Context.MODE_PRIVATE).getInt("gad_rdp", -1))
    }
}
