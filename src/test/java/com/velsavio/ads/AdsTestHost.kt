/*
 * What the direct ad bridges' tests run on: the game activity as the engine runs it, and the
 * engine's native side, played by Robolectric shadows that record each native callback as
 * "name arguments" in their `calls`.
 */
package com.velsavio.ads

import com.velsavio.ads.admob.AdMobInterstitialWrapper
import com.velsavio.ads.admob.AdMobRewardedVideosWrapper
import com.velsavio.ads.admob.AdMobWrapper
import com.velsavio.ads.ironsource.IronSourceBannersWrapper
import com.velsavio.ads.ironsource.IronSourceInterstitialsWrapper
import com.velsavio.ads.ironsource.IronSourceRewardedVideosWrapper
import com.velsavio.ads.ironsource.IronSourceWrapper
import com.velsavio.framework.VelsavioAndroidActivity
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog

/** The game activity, created and resumed: Velsavio.getActivity() is it. */
internal fun startGame(): VelsavioAndroidActivity = Robolectric.buildActivity(VelsavioAndroidActivity::class.java).setup().get()

/**
 * Returns the message text of each entry ShadowLog has captured under tag, in logging order,
 * dropping level and throwable. This is what the tests compare against their expected log lines.
 */
internal fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

/**
 * Appends the name and arguments joined by single spaces. A null argument is written as "null" and
 * a Double by its toString. For example, record("onInterstitialImpressionRevenue", "AdMob",
 * "unit", "USD", 0.001) adds "onInterstitialImpressionRevenue AdMob unit USD 0.001". An empty
 * string argument leaves two spaces in a row.
 */
internal fun MutableList<String>.record(name: String, vararg arguments: Any?) = add((listOf(name) + arguments).joinToString(" "))

@Implements(AdMobWrapper::class)
class ShadowAdMobWrapper {
    companion object {
        /**
         * Callback threads add to this list while a test polls or copies it. CopyOnWriteArrayList
         * lets those reads run during adds without a ConcurrentModificationException. Nothing here
         * clears the list, so a test that needs a fresh one must clear it itself.
         */
        val calls: MutableList<String> = CopyOnWriteArrayList()

        @JvmStatic @Implementation
        fun onSDKInitialized() { calls.record("onSDKInitialized") }
    }
}

/**
 * Unlike the companion-based shadows, these are instance methods, standing in for instance
 * callbacks of AdMobInterstitialWrapper. Every wrapper instance records into the one shared
 * companion list, and entries carry no instance id.
 */
@Implements(AdMobInterstitialWrapper::class)
class ShadowAdMobInterstitialWrapper {
    @Implementation
    fun onInterstitialLoaded(network: String?) { calls.record("onInterstitialLoaded", network) }

    @Implementation
    fun onInterstitialLoadFailed(network: String?, error: String?) { calls.record("onInterstitialLoadFailed", network, error) }

    @Implementation
    fun onInterstitialShown(network: String?) { calls.record("onInterstitialShown", network) }

    @Implementation
    fun onInterstitialShowFailed(network: String?, error: String?) { calls.record("onInterstitialShowFailed", network, error) }

    @Implementation
    fun onInterstitialDismissed(network: String?) { calls.record("onInterstitialDismissed", network) }

    /**
     * Revenue is recorded after the ad unit and currency, as its Double text, for example 0.001.
     */
    @Implementation
    fun onInterstitialImpressionRevenue(network: String?, adUnitId: String?, currency: String?, revenue: Double) {
        calls.record("onInterstitialImpressionRevenue", network, adUnitId, currency, revenue)
    }

    companion object {
        val calls: MutableList<String> = CopyOnWriteArrayList()
    }
}

/**
 * These rewarded callbacks are static. Each entry starts with the name, then the id the game gave
 * at load, then the network, so one list can keep several videos' callbacks apart.
 */
@Implements(AdMobRewardedVideosWrapper::class)
class ShadowAdMobRewardedVideosWrapper {
    companion object {
        val calls: MutableList<String> = CopyOnWriteArrayList()

        @JvmStatic @Implementation
        fun onRewardedVideoLoadSuccess(id: String?, network: String?) { calls.record("onRewardedVideoLoadSuccess", id, network) }

        @JvmStatic @Implementation
        fun onRewardedVideoLoadFailure(id: String?, network: String?, code: String?) {
            calls.record("onRewardedVideoLoadFailure", id, network, code)
        }

        @JvmStatic @Implementation
        fun onRewardedVideoStarted(id: String?, network: String?) { calls.record("onRewardedVideoStarted", id, network) }

        @JvmStatic @Implementation
        fun onRewardedVideoPlayFailure(id: String?, network: String?, error: String?) {
            calls.record("onRewardedVideoPlayFailure", id, network, error)
        }

        /**
         * The reward's type and amount follow the id and network, for example
         * "onRewardedVideoCompleted rv1 AdMob reward 1".
         */
        @JvmStatic @Implementation
        fun onRewardedVideoCompleted(id: String?, network: String?, type: String?, amount: Int) {
            calls.record("onRewardedVideoCompleted", id, network, type, amount)
        }

        @JvmStatic @Implementation
        fun onRewardedVideoClosed(id: String?, network: String?) { calls.record("onRewardedVideoClosed", id, network) }

        @JvmStatic @Implementation
        fun onRewardedVideoImpressionRevenue(id: String?, network: String?, adUnitId: String?, currency: String?, revenue: Double) {
            calls.record("onRewardedVideoImpressionRevenue", id, network, adUnitId, currency, revenue)
        }
    }
}

/**
 * Records the SDK's start and the impression revenue of both ad kinds in one list.
 * IronSourceAdsTest reads this list as its impressions and checks its last entry.
 */
@Implements(IronSourceWrapper::class)
class ShadowIronSourceWrapper {
    companion object {
        val calls: MutableList<String> = CopyOnWriteArrayList()

        @JvmStatic @Implementation
        fun callSDKInitializedCallback() { calls.record("callSDKInitializedCallback") }

        @JvmStatic @Implementation
        fun onInterstitialImpressionRegistered(network: String?, format: String?, currency: String?, value: Double) {
            calls.record("onInterstitialImpressionRegistered", network, format, currency, value)
        }

        @JvmStatic @Implementation
        fun onRewardedVideoImpressionRegistered(network: String?, format: String?, currency: String?, value: Double) {
            calls.record("onRewardedVideoImpressionRegistered", network, format, currency, value)
        }
    }
}

/**
 * These static interstitial callbacks are recorded with the network only, with no ad id, so
 * entries for two placements would look the same.
 */
@Implements(IronSourceInterstitialsWrapper::class)
class ShadowIronSourceInterstitialsWrapper {
    companion object {
        val calls: MutableList<String> = CopyOnWriteArrayList()

        @JvmStatic @Implementation
        fun onInterstitialLoaded(network: String?) { calls.record("onInterstitialLoaded", network) }

        @JvmStatic @Implementation
        fun onInterstitialLoadFailed(network: String?, error: String?) { calls.record("onInterstitialLoadFailed", network, error) }

        @JvmStatic @Implementation
        fun onInterstitialShown(network: String?) { calls.record("onInterstitialShown", network) }

        @JvmStatic @Implementation
        fun onInterstitialClicked(network: String?) { calls.record("onInterstitialClicked", network) }

        @JvmStatic @Implementation
        fun onInterstitialDismissed(network: String?) { calls.record("onInterstitialDismissed", network) }
    }
}

/**
 * Static rewarded callbacks. This shadow also takes its own callSDKInitializedCallback, so that
 * name appears in this list as well as in ShadowIronSourceWrapper's.
 */
@Implements(IronSourceRewardedVideosWrapper::class)
class ShadowIronSourceRewardedVideosWrapper {
    companion object {
        val calls: MutableList<String> = CopyOnWriteArrayList()

        @JvmStatic @Implementation
        fun callSDKInitializedCallback() { calls.record("callSDKInitializedCallback") }

        @JvmStatic @Implementation
        fun onRewardedVideoDidOpen(network: String?) { calls.record("onRewardedVideoDidOpen", network) }

        @JvmStatic @Implementation
        fun onRewardedVideoDidStart(network: String?) { calls.record("onRewardedVideoDidStart", network) }

        @JvmStatic @Implementation
        fun onRewardedVideoDidEnd(network: String?) { calls.record("onRewardedVideoDidEnd", network) }

        @JvmStatic @Implementation
        fun onRewardedVideoDidFailToShowWithError(network: String?, error: String?) {
            calls.record("onRewardedVideoDidFailToShowWithError", network, error)
        }

        /**
         * Availability is recorded as true or false, for example
         * "onRewardedVideoHasChangedAvailability UNKNOWN true".
         */
        @JvmStatic @Implementation
        fun onRewardedVideoHasChangedAvailability(network: String?, available: Boolean) {
            calls.record("onRewardedVideoHasChangedAvailability", network, available)
        }

        @JvmStatic @Implementation
        fun onRewardedVideoDidClose(network: String?) { calls.record("onRewardedVideoDidClose", network) }

        /**
         * The placement, reward type and amount follow the network, for example
         * "onDidReceiveRewardForPlacement UNKNOWN level-end reward 1".
         */
        @JvmStatic @Implementation
        fun onDidReceiveRewardForPlacement(network: String?, placement: String?, reward: String?, amount: Int) {
            calls.record("onDidReceiveRewardForPlacement", network, placement, reward, amount)
        }

        @JvmStatic @Implementation
        fun onRewardedVideoDidClick(network: String?, placement: String?) { calls.record("onRewardedVideoDidClick", network, placement) }
    }
}

/**
 * Instance callbacks of IronSourceBannersWrapper, like the AdMob interstitial shadow, all
 * recording into one companion list. Each entry names the placement before the network, so a test
 * can follow one banner through load, show, click and dismiss.
 */
@Implements(IronSourceBannersWrapper::class)
class ShadowIronSourceBannersWrapper {
    @Implementation
    fun onBannerLoaded(placement: String?, network: String?) { calls.record("onBannerLoaded", placement, network) }

    @Implementation
    fun onBannerLoadFailed(placement: String?, network: String?, error: String?) { calls.record("onBannerLoadFailed", placement, network, error) }

    @Implementation
    fun onBannerShown(placement: String?, network: String?) { calls.record("onBannerShown", placement, network) }

    @Implementation
    fun onBannerClicked(placement: String?, network: String?) { calls.record("onBannerClicked", placement, network) }

    @Implementation
    fun onBannerDismissed(placement: String?, network: String?) { calls.record("onBannerDismissed", placement, network) }

    companion object {
        val calls: MutableList<String> = CopyOnWriteArrayList()
    }
}
