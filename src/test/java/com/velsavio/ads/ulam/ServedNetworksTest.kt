package com.velsavio.ads.ulam

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.adview.AppLovinInterstitialAdDialog
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.common.MediationSettings
import com.mopub.common.privacy.ConsentStatus
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedAdListener
import com.mopub.mobileads.MoPubRewardedAdManager
import com.mopub.mobileads.MoPubRewardedAds
import com.lorrafen.consent2.await
import com.velsavio.ads.record
import com.velsavio.ads.startGame
import com.velsavio.framework.VelsavioAndroidActivity
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * The mediator's networks whose SDKs are served (AppLovin, Fyber, MoPub): the SDKs run as they are.
 * AppLovin's and MoPub's ad servers, which are not here, are played by the shadows below (a load for
 * a non-empty placement is filled, an empty one is not; a shown ad is displayed, tapped once by the
 * player, rewarded where it is a rewarded ad, and closed); Fyber's cannot be (see its test).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGenericAdapter::class, ShadowAdapterInitialisationParametersCompanion::class,
    ShadowAdapterLoadParametersCompanion::class, ShadowAdapterShowParametersCompanion::class,
    ShadowAppLovinAdService::class, ShadowAppLovinInterstitialAd::class, ShadowAppLovinIncentivizedInterstitial::class,
    ShadowMoPubInterstitial::class, ShadowMoPubRewardedAds::class])
class ServedNetworksTest {
    private lateinit var game: VelsavioAndroidActivity

    @Before
    fun start() {
        game = startGame()
    }

    @Test
    fun appLovin() {
        AppLovinAdapter.setGDPRDataProtectionPolicy(true)
        AppLovinAdapter.setCCPADataProtectionPolicy(true)
        AppLovinAdapter.setUserId("player-7")
        val adapter = AppLovinAdapter()
        val calls = companions("", arrayOf(), adapter::initializeSDK, adapter::loadInterstitial, adapter::showInterstitial,
            adapter::loadRewardedVideo, adapter::showRewardedVideo).playRound("al-int", "al-rv")

        assertEquals(listOf("onNetworkSDKInitialised applovin true",
            "loadInterstitial al-int 0", "onInterstitialLoaded al-int applovin", "showInterstitial al-int true",
            "onInterstitialShown al-int applovin", "onInterstitialClicked al-int applovin", "onInterstitialDismissed al-int applovin",
            "loadRewardedVideo al-rv 0", "onRewardedVideoLoaded al-rv applovin", "showRewardedVideo al-rv true",
            "onRewardedVideoShown al-rv applovin", "onRewardedVideoClicked al-rv applovin", "onRewardedVideoRewarded al-rv coins 5 applovin",
            "onRewardedVideoDismissed al-rv applovin",
            // refused by the adapter before the SDK is asked
            "loadInterstitial  1"), calls)
        assertTrue(AppLovinPrivacySettings.hasUserConsent(game))
        assertEquals(false, AppLovinPrivacySettings.isDoNotSell(game))
        assertEquals("player-7", AppLovinSdk.getInstance(game).userIdentifier)
    }

    /**
     * Fyber's start fetches the SDK's configuration from its server, which is not here: the first
     * start fails, and the adapter's retry, once its delay has passed, finds the SDK started for the
     * app id. Fyber's ad server cannot be played (Robolectric cannot instrument the SDK's obfuscated
     * classes): without the configuration the SDK knows no app id, and its ad requests fail.
     */
    @Test
    fun fyberWithoutItsServers() {
        val calls = ShadowGenericAdapter.calls.apply { clear() }
        val adapter = FyberAdapter()
        assertTrue(adapter.initializeSDK(Engine.initParameters("123456")))
        await { SystemClock.sleep(100); "onNetworkSDKInitialised fyber true" in calls }
        FyberAdapter.setGDPRDataProtectionPolicy(true)
        FyberAdapter.setCCPADataProtectionPolicy(true)
        FyberAdapter.setUserId("player-7")
        calls.record("loadInterstitial", "fy-int", adapter.loadInterstitial(Engine.loadParameters("fy-int")))
        await { calls.last().startsWith("onInterstitialFailedToLoad") }

        assertEquals(listOf("onNetworkSDKInitialised fyber false", "onNetworkSDKInitialised fyber true",
            "loadInterstitial fy-int 0", "onInterstitialFailedToLoad Invalid App Id fy-int fyber"), calls)
        assertEquals(true, InneractiveAdManager.getGdprConsent())
        assertEquals("player-7", InneractiveAdManager.getUserId())
    }

    @Test
    fun moPub() {
        MoPubAdapter.setGDPRDataProtectionPolicy(false)
        val adapter = MoPubAdapter()
        val calls = MediatedNetwork({ adapter.initializeSDK("mp-int") }, adapter::loadInterstitial, adapter::showInterstitial,
            { adapter.loadRewardedVideo(it, "player-7") }, { adapter.showRewardedVideo(it, "level=3") }).playRound("mp-int", "mp-rv")

        assertEquals(listOf("onNetworkSDKInitialised mopub true",
            "loadInterstitial mp-int 0", "onInterstitialLoaded mp-int mopub", "showInterstitial mp-int true",
            "onInterstitialShown mp-int mopub", "onInterstitialClicked mp-int mopub", "onInterstitialDismissed mp-int mopub",
            "loadRewardedVideo mp-rv 0", "onRewardedVideoLoaded mp-rv mopub", "showRewardedVideo mp-rv true",
            "onRewardedVideoShown mp-rv mopub", "onRewardedVideoClicked mp-rv mopub", "onRewardedVideoRewarded mp-rv coins 5 mopub",
            "onRewardedVideoDismissed mp-rv mopub",
            "loadInterstitial  0", "onInterstitialFailedToLoad 10000: Third-party network failed to provide an ad.  mopub"), calls)
        // the consent refused before the start, applied once MoPub is initialised
        assertEquals(ConsentStatus.EXPLICIT_NO, MoPub.getPersonalInformationManager()!!.personalInfoConsentStatus)
    }
}

private val main = Handler(Looper.getMainLooper())

/** An object of the interface that answers each call with `answer`, or with nothing. */
private inline fun <reified T> proxy(crossinline answer: (String, Array<Any?>) -> Any? = { _, _ -> null }): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { self, method, args ->
        when (method.name) {
            "hashCode" -> System.identityHashCode(self)
            "equals" -> self === args[0]
            "toString" -> T::class.java.simpleName
            else -> answer(method.name, args ?: emptyArray())
        }.let { if (it == null && method.returnType == Boolean::class.javaPrimitiveType) false else it }
    } as T

/** AppLovin's ad server: its ad service fills every load, for a size or for a bid's ad token. */
@Implements(className = "com.applovin.impl.sdk.AppLovinAdServiceImpl")
class ShadowAppLovinAdService {
    @Implementation
    fun loadNextAd(size: AppLovinAdSize, listener: AppLovinAdLoadListener) {
        main.post { listener.adReceived(proxy<AppLovinAd>()) }
    }

    @Implementation
    fun loadNextAdForAdToken(adToken: String, listener: AppLovinAdLoadListener) {
        main.post { listener.adReceived(proxy<AppLovinAd>()) }
    }
}

/** AppLovin's interstitial shows its ad: displayed, tapped, hidden. */
@Implements(AppLovinInterstitialAd::class)
class ShadowAppLovinInterstitialAd {
    companion object {
        @JvmStatic @Implementation
        fun create(sdk: AppLovinSdk, context: Context): AppLovinInterstitialAdDialog {
            var display: AppLovinAdDisplayListener? = null
            var click: AppLovinAdClickListener? = null
            return proxy { name, args ->
                when (name) {
                    "setAdDisplayListener" -> display = args[0] as AppLovinAdDisplayListener
                    "setAdClickListener" -> click = args[0] as AppLovinAdClickListener
                    "showAndRender" -> main.post {
                        val ad = args[0] as AppLovinAd
                        display?.adDisplayed(ad)
                        click?.adClicked(ad)
                        display?.adHidden(ad)
                    }
                }
            }
        }
    }
}

/** AppLovin's rewarded ad: preloaded, then shown with the reward the ad server verifies. */
@Implements(AppLovinIncentivizedInterstitial::class)
class ShadowAppLovinIncentivizedInterstitial {
    private var ad: AppLovinAd? = null

    @Implementation
    fun preload(listener: AppLovinAdLoadListener) {
        main.post { proxy<AppLovinAd>().also { ad = it; listener.adReceived(it) } }
    }

    @Implementation
    fun isAdReadyToDisplay() = ad != null

    @Implementation
    fun show(context: Context, reward: AppLovinAdRewardListener, playback: AppLovinAdVideoPlaybackListener?,
             display: AppLovinAdDisplayListener, click: AppLovinAdClickListener) {
        val shown = ad!!.also { ad = null }
        main.post {
            display.adDisplayed(shown)
            click.adClicked(shown)
            reward.userRewardVerified(shown, mutableMapOf("currency" to "coins", "amount" to "5"))
            display.adHidden(shown)
        }
    }
}

/** MoPub's ad server for interstitials: a non-empty ad unit is filled; a shown ad is tapped and dismissed. */
@Implements(MoPubInterstitial::class)
class ShadowMoPubInterstitial {
    @RealObject
    private lateinit var interstitial: MoPubInterstitial
    private var ready = false

    @Implementation
    fun load() {
        main.post {
            ready = !interstitial.getAdUnitId().isNullOrEmpty()
            if (ready) interstitial.interstitialAdListener.onInterstitialLoaded(interstitial)
            else interstitial.interstitialAdListener.onInterstitialFailed(interstitial, MoPubErrorCode.NETWORK_NO_FILL)
        }
    }

    @Implementation
    fun isReady() = ready

    @Implementation
    fun show(): Boolean {
        ready = false
        main.post {
            interstitial.interstitialAdListener.onInterstitialShown(interstitial)
            interstitial.interstitialAdListener.onInterstitialClicked(interstitial)
            interstitial.interstitialAdListener.onInterstitialDismissed(interstitial)
        }
        return true
    }
}

/** MoPub's ad server for rewarded ads: a non-empty ad unit is filled; a shown ad is tapped and gives its reward. */
@Implements(MoPubRewardedAds::class)
class ShadowMoPubRewardedAds {
    companion object {
        private var listener: MoPubRewardedAdListener? = null
        private val loaded = mutableSetOf<String>()

        @JvmStatic @Implementation
        fun setRewardedAdListener(listener: MoPubRewardedAdListener?) { this.listener = listener }

        @JvmStatic @Implementation
        fun loadRewardedAd(adUnitId: String, parameters: MoPubRewardedAdManager.RequestParameters?, vararg settings: MediationSettings) {
            main.post {
                if (adUnitId.isEmpty()) listener!!.onRewardedAdLoadFailure(adUnitId, MoPubErrorCode.NETWORK_NO_FILL)
                else loaded.add(adUnitId).also { listener!!.onRewardedAdLoadSuccess(adUnitId) }
            }
        }

        @JvmStatic @Implementation
        fun hasRewardedAd(adUnitId: String) = adUnitId in loaded

        @JvmStatic @Implementation
        fun showRewardedAd(adUnitId: String, customData: String?) {
            main.post {
                loaded.remove(adUnitId)
                listener!!.onRewardedAdStarted(adUnitId)
                listener!!.onRewardedAdClicked(adUnitId)
                listener!!.onRewardedAdCompleted(setOf(adUnitId), MoPubReward.success("coins", 5))
                listener!!.onRewardedAdClosed(adUnitId)
            }
        }
    }
}
