/*
 * Drives IronSource's interstitial, rewarded video and banner wrappers after the SDK has been
 * initialised. Each test checks the callbacks recorded in the wrapper's shadow list and the
 * impression revenue that ShadowIronSourceWrapper records. The banner test also inspects the
 * activity's view tree, running the main looper after each call so that posted changes take
 * effect. Callbacks reach the lists asynchronously, so each step waits with await before the next.
 */
package com.velsavio.ads.ironsource

import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.lorrafen.consent2.await
import com.velsavio.ads.ShadowIronSourceBannersWrapper
import com.velsavio.ads.ShadowIronSourceInterstitialsWrapper
import com.velsavio.ads.ShadowIronSourceRewardedVideosWrapper
import com.velsavio.ads.ShadowIronSourceWrapper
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** IronSource's ads, each after the SDK's start as the engine calls them; the SDK is the stand-in of stubs/sdk. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowIronSourceWrapper::class, ShadowIronSourceInterstitialsWrapper::class,
    ShadowIronSourceRewardedVideosWrapper::class, ShadowIronSourceBannersWrapper::class])
class IronSourceAdsTest {
    private lateinit var game: VelsavioAndroidActivity
    private val impressions = ShadowIronSourceWrapper.calls

    /** The SDK started once for all the tests of the class, as the engine starts it. */
    @Before
    fun start() {
        game = startGame()
        IronSourceWrapper.setLoggingDebug(true)
        // Initialises with an empty segment and no custom values. The wait below makes each test
        // begin only after the SDK has reported its start.
        IronSourceWrapper.initialize("app-key-1", "", hashMapOf())
        await { "callSDKInitializedCallback" in impressions }
    }

    @Test
    fun interstitialLoadsShowsAndIsDismissedWithItsImpression() {
        val calls = ShadowIronSourceInterstitialsWrapper.calls
        assertTrue(IronSourceInterstitialsWrapper.init("app-key-1"))
        assertTrue(IronSourceInterstitialsWrapper.load("main-menu"))
        await { calls.isNotEmpty() }
        IronSourceInterstitialsWrapper.show("main-menu", hashMapOf())
        await { calls.size == 3 }

        // The wrapper's callbacks carry network UNKNOWN, while the impression below names
        // ironSource and the format.
        assertEquals(listOf("onInterstitialLoaded UNKNOWN", "onInterstitialShown UNKNOWN", "onInterstitialDismissed UNKNOWN"), calls)
        // The impression is checked as the newest entry because the list also holds
        // callSDKInitializedCallback.
        assertEquals("onInterstitialImpressionRegistered ironSource interstitial USD 0.001", impressions.last())
    }

    @Test
    fun rewardedVideoPlaysWithItsParametersAndGivesItsReward() {
        val calls = ShadowIronSourceRewardedVideosWrapper.calls
        assertTrue(IronSourceRewardedVideosWrapper.init("app-key-1"))
        // Init is followed by an availability callback. Waiting for it keeps that callback out of
        // the show's count after the clear below.
        await { "onRewardedVideoHasChangedAvailability UNKNOWN true" in calls }
        assertTrue(IronSourceRewardedVideosWrapper.load("level-end"))
        // Clearing after load leaves only the eight entries that show causes.
        calls.clear()
        IronSourceRewardedVideosWrapper.show("level-end", hashMapOf("level" to "3"), "player-7")
        await { calls.size == 8 }

        // After the reward and close, the show ends with the SDK's start callback and availability
        // turning true again.
        assertEquals(listOf("onRewardedVideoHasChangedAvailability UNKNOWN false", "onRewardedVideoDidOpen UNKNOWN",
            "onRewardedVideoDidStart UNKNOWN", "onRewardedVideoDidEnd UNKNOWN", "onDidReceiveRewardForPlacement UNKNOWN level-end reward 1",
            "onRewardedVideoDidClose UNKNOWN", "callSDKInitializedCallback", "onRewardedVideoHasChangedAvailability UNKNOWN true"), calls)
        assertEquals("onRewardedVideoImpressionRegistered ironSource rewarded_video USD 0.001", impressions.last())
        // The server parameters and user id passed to show reach the SDK's log, as a map and as
        // setDynamicUserId.
        assertTrue(logged("IronSource").containsAll(listOf("1 - setRewardedVideoServerParameters {level=3}", "1 - setDynamicUserId player-7")))
    }

    @Test
    fun bannerIsShownAtItsPositionHiddenAndRemoved() {
        val calls = ShadowIronSourceBannersWrapper.calls
        val banners = IronSourceBannersWrapper()
        assertTrue(banners.init())
        banners.load("bottom-banner")
        await { calls.isNotEmpty() }
        // bottom centre, at the banner's own size
        banners.show(5, 0f, 0f)
        idle()
        val content = game.findViewById<ViewGroup>(android.R.id.content)
        // The banner's holder is the last child added to the content view: a RelativeLayout whose
        // first child is the banner.
        val holder = content.getChildAt(content.childCount - 1) as RelativeLayout
        val banner = holder.getChildAt(0) as IronSourceBannerLayout
        assertEquals(Gravity.BOTTOM or Gravity.CENTER, holder.gravity)
        // The width is 320 dp converted to pixels: 320 at density 1.0, 640 at density 2.0.
        assertEquals((320 * game.resources.displayMetrics.density).toInt(), banner.layoutParams.width)
        // shown again while it is still attached, the banner stays in its layout once
        banners.show(5, 0f, 0f)
        idle()
        // A repeated show still records onBannerShown, but the banner is not added a second time.
        assertEquals(1, holder.childCount)
        banner.performClick()

        // hideBanner detaches the banner from its holder and records no callback. The next show
        // puts back the same view object.
        assertTrue(banners.hideBanner("bottom-banner"))
        idle()
        assertEquals(0, holder.childCount)
        banners.show(5, 0f, 0f)
        idle()
        assertEquals(banner, holder.getChildAt(0))

        // removeBanner drops the banner and records onBannerDismissed. A second remove for the
        // same placement returns false.
        assertTrue(banners.removeBanner("bottom-banner"))
        idle()
        assertEquals(0, holder.childCount)
        assertFalse(banners.removeBanner("bottom-banner"))
        assertEquals(listOf("onBannerLoaded bottom-banner UNKNOWN", "onBannerShown bottom-banner UNKNOWN", "onBannerShown bottom-banner UNKNOWN",
            "onBannerClicked bottom-banner UNKNOWN", "onBannerShown bottom-banner UNKNOWN", "onBannerDismissed bottom-banner UNKNOWN"), calls)
    }

    /**
     * Runs the tasks waiting on the paused main looper; the view assertions need this after each
     * show, hide and remove.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
