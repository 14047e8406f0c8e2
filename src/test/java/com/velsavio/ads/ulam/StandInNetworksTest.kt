/*
 * Each test sets an adapter's static consent and user-id options first, then drives the adapter
 * through playRound and compares the recorded native callbacks, in order. Instance methods and
 * static members, bound as function references, are both wrapped by companions, because these
 * adapters take parameter objects. After the round, each test reads what reached the SDK through
 * logged for the network's tag: app options, metadata, consent strings or call order. InMobi's ad
 * screen is an activity that waits for the player, so its round passes touchAdScreen as afterShow.
 * That helper picks up the started activity's intent, builds the activity and taps the labelled
 * control.
 */
package com.velsavio.ads.ulam

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import com.lorrafen.consent2.await
import com.velsavio.ads.logged
import com.velsavio.ads.record
import com.velsavio.ads.startGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The mediator's networks whose SDKs are stand-ins (stubs/sdk): each adapter as the engine drives
 * it, consent and user id first, then the round of MediatedNetwork.playRound.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGenericAdapter::class, ShadowAdapterInitialisationParametersCompanion::class,
    ShadowAdapterLoadParametersCompanion::class, ShadowAdapterShowParametersCompanion::class])
class StandInNetworksTest {
    @Before
    fun start() {
        startGame()
    }

    @Test
    fun adColony() {
        // GDPR is set false and CCPA true. The app options expected below show GDPR consent=0 and
        // CCPA consent=1.
        AdColonyAdapter.setGDPRDataProtectionPolicy(false)
        AdColonyAdapter.setCCPADataProtectionPolicy(true)
        AdColonyAdapter.setUserId("player-7")
        val adapter = AdColonyAdapter()
        // The zones given at initialisation are the same two placements played in the round.
        val calls = companions("adcolony-app", arrayOf("zone-int", "zone-rv"), adapter::initializeSDK, adapter::loadInterstitial,
            adapter::showInterstitial, adapter::loadRewardedVideo, adapter::showRewardedVideo).playRound("zone-int", "zone-rv")

        // The empty-placement load returns 0 and then fails with no fill. The error text is
        // followed by the empty placement id, so two spaces come before the network name.
        assertEquals(listOf("onNetworkSDKInitialised adcolony true",
            "loadInterstitial zone-int 0", "onInterstitialLoaded zone-int adcolony",
            "showInterstitial zone-int true", "onInterstitialShown zone-int adcolony", "onInterstitialDismissed zone-int adcolony",
            "loadRewardedVideo zone-rv 0", "onRewardedVideoLoaded zone-rv adcolony",
            "showRewardedVideo zone-rv true", "onRewardedVideoShown zone-rv adcolony", "onRewardedVideoRewarded zone-rv reward 1 adcolony",
            "onRewardedVideoDismissed zone-rv adcolony",
            "loadInterstitial  0", "onInterstitialFailedToLoad AdColony Interstitial no fill  adcolony"), calls)
        // the consent and the user id with the show's custom data reach the SDK's app options
        assertEquals("setAppOptions {GDPR required=true, GDPR consent=0, CCPA required=true, CCPA consent=1, user id=player-7___SEP___3}",
            logged("AdColony").last())
    }

    @Test
    fun audienceNetwork() {
        FacebookAdapter.setCCPADataProtectionPolicy(false)
        val adapter = FacebookAdapter()
        val calls = companions("", arrayOf(), adapter::initializeSDK, adapter::loadInterstitial, adapter::showInterstitial,
            adapter::loadRewardedVideo, adapter::showRewardedVideo).playRound("fb-int", "fb-rv")

        assertEquals(listOf("onNetworkSDKInitialised facebook true",
            "loadInterstitial fb-int 0", "onInterstitialLoaded fb-int facebook",
            "showInterstitial fb-int true", "onInterstitialShown fb-int facebook", "onInterstitialDismissed fb-int facebook",
            "loadRewardedVideo fb-rv 0", "onRewardedVideoLoaded fb-rv facebook",
            "showRewardedVideo fb-rv true", "onRewardedVideoShown fb-rv facebook", "onRewardedVideoRewarded fb-rv  0 facebook",
            "onRewardedVideoDismissed fb-rv facebook",
            "loadInterstitial  0", "onInterstitialFailedToLoad 1001: No fill  facebook"), calls)
        // With the CCPA policy set false, the logged options carry LDU and two numbers. The bidder
        // test sets it true and logs an empty list.
        assertEquals(listOf("data processing options [LDU] 1 1000"), logged("AudienceNetwork"))
    }

    @Test
    fun inMobi() {
        InMobiAdapter.setLoggingDebug(true)
        InMobiAdapter.setGDPRDataProtectionPolicy(true)
        // InMobiAdapter's members are bound as static function references rather than through an
        // instance.
        val calls = companions("inmobi-account", arrayOf(), InMobiAdapter::initializeSDK, InMobiAdapter::loadInterstitial,
            InMobiAdapter::showInterstitial, InMobiAdapter::loadRewardedVideo, InMobiAdapter::showRewardedVideo)
            .playRound("1001", "1002") { rewarded -> touchAdScreen(if (rewarded) "Back" else "Close") }

        // the ad screen stays open until its close (interstitial) or back (rewarded video) control is touched
        assertEquals(listOf("onNetworkSDKInitialised inmobi true",
            "loadInterstitial 1001 0", "onInterstitialLoaded 1001 inmobi",
            "showInterstitial 1001 true", "onInterstitialShown 1001 inmobi", "touch Close", "onInterstitialDismissed 1001 inmobi",
            "loadRewardedVideo 1002 0", "onRewardedVideoLoaded 1002 inmobi",
            "showRewardedVideo 1002 true", "onRewardedVideoShown 1002 inmobi", "onRewardedVideoRewarded 1002  0 inmobi",
            "touch Back", "onRewardedVideoDismissed 1002 inmobi",
            // InMobi's placements are numbers: an empty one is refused before the SDK is asked
            "loadInterstitial  1"), calls)
        assertEquals("consent {\"gdpr\":\"1\",\"gdpr_consent_available\":true}", logged("InMobi").last())
        // placement 0 is a number but no InMobi placement: the requested load is reported failed
        assertEquals(AdapterUtils.AdLoadState.Requested.value, InMobiAdapter.loadInterstitial(Engine.loadParameters("0")))
        // The failure arrives asynchronously. It is matched on its prefix and on the " 0 inmobi"
        // ending, leaving the error text in between unchecked.
        await { ShadowGenericAdapter.calls.any { it.startsWith("onInterstitialFailedToLoad ") && it.endsWith(" 0 inmobi") } }
    }

    /** The ad screen that the show started, built as the system would, and a touch on its [control], which closes it. */
    private fun touchAdScreen(control: String) {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is captured inside the
        // same check that finds it.
        await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        // setup() runs the activity through create, start and resume, so its views exist before
        // they are searched.
        val screen = Robolectric.buildActivity(Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get()
        val views = ArrayList<View>()
        // Views are found by their text, so the control must show exactly the label passed in.
        screen.window.decorView.findViewsWithText(views, control, View.FIND_VIEWS_WITH_TEXT)
        // The touch is recorded before it is dispatched, so "touch …" precedes the dismissal
        // callback it causes.
        ShadowGenericAdapter.calls.record("touch", control)
        // A DOWN and an UP at the same point make one tap. single() fails unless exactly one view
        // carries the label.
        views.single().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        views.single().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // The tap must have finished the ad screen, or the test fails here.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun ironSource() {
        IronSourceAdapter.setLoggingDebug(true)
        IronSourceAdapter.setGDPRDataProtectionPolicy(true)
        IronSourceAdapter.setCCPADataProtectionPolicy(true)
        IronSourceAdapter.setUserId("player-7")
        val calls = companions("ironsource-app", arrayOf(), IronSourceAdapter::initializeSDK, IronSourceAdapter::loadInterstitial,
            IronSourceAdapter::showInterstitial, IronSourceAdapter::loadRewardedVideo, IronSourceAdapter::showRewardedVideo)
            .playRound("instance-1", "instance-2")

        assertEquals(listOf("onNetworkSDKInitialised ironsource true",
            "loadInterstitial instance-1 0", "onInterstitialLoaded instance-1 ironsource",
            "showInterstitial instance-1 true", "onInterstitialShown instance-1 ironsource", "onInterstitialDismissed instance-1 ironsource",
            "loadRewardedVideo instance-2 0", "onRewardedVideoLoaded instance-2 ironsource",
            "showRewardedVideo instance-2 true", "onRewardedVideoShown instance-2 ironsource", "onRewardedVideoRewarded instance-2  0 ironsource",
            "onRewardedVideoDismissed instance-2 ironsource",
            "loadInterstitial  0", "onInterstitialFailedToLoad 2: No instance id  ironsource"), calls)
        // The first six log lines must come in this exact order: consent, metadata, user id,
        // resume, then one initialisation per ad type.
        assertEquals(listOf("1 - setConsent true", "1 - setMetaData do_not_sell=false", "1 - setUserId player-7", "1 - onResume",
            "1 - initISDemandOnly ironsource-app [INTERSTITIAL]", "1 - initISDemandOnly ironsource-app [REWARDED_VIDEO]"),
            logged("IronSource").take(6))
        // && binds tighter than ||. This keeps every "Dynamic" line, plus the "RewardedVideo"
        // lines without "load", such as the server parameters and the show.
        assertEquals(listOf("1 - setDynamicUserId player-7", "1 - setRewardedVideoServerParameters {level=3}",
            "1 - showISDemandOnlyRewardedVideo instance-2"), logged("IronSource").filter { "Dynamic" in it || "RewardedVideo" in it && "load" !in it })
    }

    @Test
    fun unityAds() {
        UnityAdsAdapter.setGDPRDataProtectionPolicy(true)
        UnityAdsAdapter.setCCPADataProtectionPolicy(false)
        UnityAdsAdapter.setUserId("player-7")
        val calls = companions("unity-game", arrayOf(), UnityAdsAdapter::initializeSDK, UnityAdsAdapter::loadInterstitial,
            UnityAdsAdapter::showInterstitial, UnityAdsAdapter::loadRewardedVideo, UnityAdsAdapter::showRewardedVideo)
            .playRound("video", "rewardedVideo")

        // Here the reward comes after the dismissal. playRound waits for the dismissal with any()
        // rather than last(), so this order does not stall the round.
        assertEquals(listOf("onNetworkSDKInitialised unityads true",
            "loadInterstitial video 0", "onInterstitialLoaded video unityads",
            "showInterstitial video true", "onInterstitialShown video unityads", "onInterstitialDismissed video unityads",
            "loadRewardedVideo rewardedVideo 0", "onRewardedVideoLoaded rewardedVideo unityads",
            "showRewardedVideo rewardedVideo true", "onRewardedVideoShown rewardedVideo unityads",
            "onRewardedVideoDismissed rewardedVideo unityads", "onRewardedVideoRewarded rewardedVideo  0 unityads",
            "loadInterstitial  0", "onInterstitialFailedToLoad No placement id  unityads"), calls)
        // consent, then the server id: none for an interstitial, the user and custom data for a rewarded video
        assertEquals(listOf("metadata {gdpr.consent=true}", "metadata {privacy.consent=false}", "metadata {player.server_id=}",
            "metadata {player.server_id=RV_player-7___SEP___3}"), logged("UnityAds"))
    }
}
