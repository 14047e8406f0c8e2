/*
 * What the mediator adapters' tests run on: the engine's side of ads/ulam, played by Robolectric
 * shadows. The engine's parameter objects are kept here by their pointer, and the companions read
 * them through their getCpp* natives; GenericAdapter's native callbacks and the bidders' bid
 * callbacks are recorded as "name arguments" in `calls` (the init time left out).
 */
package com.velsavio.ads.ulam

import com.lorrafen.consent2.await
import com.velsavio.ads.record
import com.velsavio.ads.ulam.utilities.AdapterInitialisationParametersCompanion
import com.velsavio.ads.ulam.utilities.AdapterLoadParametersCompanion
import com.velsavio.ads.ulam.utilities.AdapterShowParametersCompanion
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import org.junit.Assert.assertTrue
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** A parameter object of the engine, as native code holds it. */
internal class EngineParameters(
    val appKey: String = "",
    val zoneIds: Array<String> = emptyArray(),
    val placementId: String = "",
    val userId: String = "player-7",
    val reward: String = "coins",
    val customParameters: Map<String, String> = mapOf("level" to "3"),
)

/**
 * Engine maps made-up native pointers to parameter objects. Each put takes the next value of an
 * atomic counter, so the first pointer is one above the start value and no two calls share one.
 * Entries are never removed, so every pointer a companion holds stays valid for the whole run.
 */
internal object Engine {
    private val objects = ConcurrentHashMap<Long, EngineParameters>()
    private val pointers = AtomicLong(0x7f000000)

    /**
     * getValue throws for an unknown pointer instead of returning null.
     */
    operator fun get(pointer: Long) = objects.getValue(pointer)

    private fun put(parameters: EngineParameters) = pointers.incrementAndGet().also { objects[it] = parameters }

    /**
     * Only the app key and zones come from the caller. The user id, reward and custom parameters
     * keep their defaults.
     */
    fun initParameters(appKey: String, vararg zoneIds: String) =
        AdapterInitialisationParametersCompanion(put(EngineParameters(appKey, arrayOf(*zoneIds))))

    /**
     * A load object sets only the placement, so its user id is "player-7" and its reward "coins".
     */
    fun loadParameters(placementId: String) = AdapterLoadParametersCompanion(put(EngineParameters(placementId = placementId)))

    fun showParameters(placementId: String) = AdapterShowParametersCompanion(put(EngineParameters(placementId = placementId)))
}

/** An adapter as the mediator drives it, whatever its form: instance or static, companions or Strings. */
internal class MediatedNetwork(
    val initialize: () -> Boolean,
    val loadInterstitial: (String) -> Int,
    val showInterstitial: (String) -> Boolean,
    val loadRewardedVideo: (String) -> Int,
    val showRewardedVideo: (String) -> Boolean,
)

/** An adapter of the companions' API, started with the app key and zones given. */
internal fun companions(
    appKey: String,
    zoneIds: Array<String>,
    initialize: (AdapterInitialisationParametersCompanion) -> Boolean,
    loadInterstitial: (AdapterLoadParametersCompanion) -> Int,
    showInterstitial: (AdapterShowParametersCompanion) -> Boolean,
    loadRewardedVideo: (AdapterLoadParametersCompanion) -> Int,
    showRewardedVideo: (AdapterShowParametersCompanion) -> Boolean,
) = MediatedNetwork(
    { initialize(Engine.initParameters(appKey, *zoneIds)) },
    { loadInterstitial(Engine.loadParameters(it)) },
    { showInterstitial(Engine.showParameters(it)) },
    { loadRewardedVideo(Engine.loadParameters(it)) },
    { showRewardedVideo(Engine.showParameters(it)) },
)

/**
 * The mediator's round through one network: it initialises the network, then loads and shows an
 * interstitial and a rewarded video, then (unless the network's loads go by bids) loads an
 * interstitial for an empty placement, each step once the callbacks of the one before have come (a
 * network that reports no initialisation is taken as ready); after each show it runs [afterShow]
 * (rewarded or not), for a network whose ad screen waits for the player. Returns the native
 * callbacks, with each load's and show's own result, in order.
 */
internal fun MediatedNetwork.playRound(
    interstitial: String,
    rewardedVideo: String,
    reportsInitialisation: Boolean = true,
    emptyPlacement: Boolean = true,
    afterShow: (rewarded: Boolean) -> Unit = {},
): List<String> {
    // The shared list is cleared, so the result holds only this round's entries. apply returns the
    // list itself, not a copy.
    val calls = ShadowGenericAdapter.calls.apply { clear() }
    // The round fails at once if the adapter's initialize call returns false.
    assertTrue(initialize())
    if (reportsInitialisation) {
        // any() is used because further callbacks may already follow the initialisation report.
        await { calls.any { it.startsWith("onNetworkSDKInitialised") } }
    }
    // The load runs before its entry is recorded. A callback recorded during the call itself would
    // therefore come before the "loadInterstitial" entry.
    calls.record("loadInterstitial", interstitial, loadInterstitial(interstitial))
    // Only the newest entry is checked. A load failure or any later callback would never satisfy
    // this wait.
    await { calls.last().startsWith("onInterstitialLoaded") }
    calls.record("showInterstitial", interstitial, showInterstitial(interstitial))
    // afterShow runs before the dismissal is awaited. For a screen that waits for a touch, the
    // dismissal only comes after it.
    afterShow(false)
    await { calls.last().startsWith("onInterstitialDismissed") }
    calls.record("loadRewardedVideo", rewardedVideo, loadRewardedVideo(rewardedVideo))
    await { calls.last().startsWith("onRewardedVideoLoaded") }
    calls.record("showRewardedVideo", rewardedVideo, showRewardedVideo(rewardedVideo))
    afterShow(true)
    // any() lets a reward recorded after the dismissal still end the wait.
    await { calls.any { it.startsWith("onRewardedVideoDismissed") } }
    if (!emptyPlacement) {
        // Bid-driven rounds return here without the empty-placement load.
        return calls.toList()
    }
    // The load result is kept so that it decides whether a failure callback must be awaited.
    val state = loadInterstitial("")
    calls.record("loadInterstitial", "", state)
    // A failure is awaited only when the load was requested. A refused load, recorded as
    // "loadInterstitial  1" in the InMobi and AppLovin tests, adds no callback, so waiting would
    // never end.
    if (state == AdapterUtils.AdLoadState.Requested.value) {
        await { calls.last().startsWith("onInterstitialFailedToLoad") }
    }
    return calls.toList()
}

/**
 * Replaces GenericAdapter's native callbacks with recorders of "name arguments" entries.
 */
@Implements(GenericAdapter::class)
class ShadowGenericAdapter {
    companion object {
        /**
         * A CopyOnWriteArrayList lets callbacks from other threads append while a test iterates
         * over or copies the list.
         */
        val calls: MutableList<String> = CopyOnWriteArrayList()

        @JvmStatic @Implementation
        fun onNetworkSDKInitialised(network: String?, success: Boolean, seconds: Double) { calls.record("onNetworkSDKInitialised", network, success) }

        @JvmStatic @Implementation
        fun onInterstitialLoaded(placementId: String?, network: String?) { calls.record("onInterstitialLoaded", placementId, network) }

        @JvmStatic @Implementation
        fun onInterstitialFailedToLoad(error: String?, placementId: String?, network: String?) {
            calls.record("onInterstitialFailedToLoad", error, placementId, network)
        }

        @JvmStatic @Implementation
        fun onInterstitialShown(placementId: String?, network: String?) { calls.record("onInterstitialShown", placementId, network) }

        @JvmStatic @Implementation
        fun onInterstitialFailedToShow(error: String?, placementId: String?, network: String?) {
            calls.record("onInterstitialFailedToShow", error, placementId, network)
        }

        @JvmStatic @Implementation
        fun onInterstitialClicked(placementId: String?, network: String?) { calls.record("onInterstitialClicked", placementId, network) }

        @JvmStatic @Implementation
        fun onInterstitialDismissed(placementId: String?, network: String?) { calls.record("onInterstitialDismissed", placementId, network) }

        @JvmStatic @Implementation
        fun onInterstitialExpired(placementId: String?, network: String?) { calls.record("onInterstitialExpired", placementId, network) }

        @JvmStatic @Implementation
        fun onRewardedVideoLoaded(placementId: String?, network: String?) { calls.record("onRewardedVideoLoaded", placementId, network) }

        @JvmStatic @Implementation
        fun onRewardedVideoFailedToLoad(error: String?, placementId: String?, network: String?) {
            calls.record("onRewardedVideoFailedToLoad", error, placementId, network)
        }

        @JvmStatic @Implementation
        fun onRewardedVideoShown(placementId: String?, network: String?) { calls.record("onRewardedVideoShown", placementId, network) }

        @JvmStatic @Implementation
        fun onRewardedVideoFailedToShow(error: String?, placementId: String?, network: String?) {
            calls.record("onRewardedVideoFailedToShow", error, placementId, network)
        }

        @JvmStatic @Implementation
        fun onRewardedVideoClicked(placementId: String?, network: String?) { calls.record("onRewardedVideoClicked", placementId, network) }

        @JvmStatic @Implementation
        fun onRewardedVideoRewarded(placementId: String?, rewardName: String?, amount: Int, network: String?) {
            // The amount is recorded between the reward name and the network. An empty name
            // therefore leaves two spaces, as in " 0 facebook".
            calls.record("onRewardedVideoRewarded", placementId, rewardName, amount, network)
        }

        @JvmStatic @Implementation
        fun onRewardedVideoDismissed(placementId: String?, network: String?) { calls.record("onRewardedVideoDismissed", placementId, network) }

        @JvmStatic @Implementation
        fun onRewardedVideoExpired(placementId: String?, network: String?) { calls.record("onRewardedVideoExpired", placementId, network) }
    }
}

/**
 * Every initialisation reads its app key and zones from Engine. The initialisation parameters are
 * always empty, and both ad types are always enabled.
 */
@Implements(AdapterInitialisationParametersCompanion::class)
class ShadowAdapterInitialisationParametersCompanion {
    @Implementation
    fun getCppAppKey(pointer: Long) = Engine[pointer].appKey

    /**
     * The zones are cloned, so an adapter changing its array cannot alter the stored parameters.
     */
    @Implementation
    fun getCppZoneIds(pointer: Long) = Engine[pointer].zoneIds.clone()

    @Implementation
    fun getCppInitialisationParams(pointer: Long): Map<String, String> = emptyMap()

    @Implementation
    fun getCppUseInterstitials(pointer: Long) = true

    @Implementation
    fun getCppUseRewardedVideos(pointer: Long) = true
}

@Implements(AdapterLoadParametersCompanion::class)
class ShadowAdapterLoadParametersCompanion {
    @Implementation
    fun getCppPlacementId(pointer: Long) = Engine[pointer].placementId

    @Implementation
    fun getCPPUserId(pointer: Long) = Engine[pointer].userId

    @Implementation
    fun getCPPReward(pointer: Long) = Engine[pointer].reward
}

@Implements(AdapterShowParametersCompanion::class)
class ShadowAdapterShowParametersCompanion {
    @Implementation
    fun getCppPlacementId(pointer: Long) = Engine[pointer].placementId

    @Implementation
    fun getCPPUserId(pointer: Long) = Engine[pointer].userId

    /**
     * The custom parameters are returned as a fresh HashMap copy of the stored map.
     */
    @Implementation
    fun getCppCustomParameters(pointer: Long) = HashMap(Engine[pointer].customParameters)
}

/**
 * The bid answers go into the same list as GenericAdapter's callbacks, so bids and loads share one
 * ordering.
 */
@Implements(FacebookBidderAdapter::class)
class ShadowFacebookBidderAdapter {
    companion object {
        @JvmStatic @Implementation
        fun onBidRequestedInterstitials(price: Double, success: Boolean) { ShadowGenericAdapter.calls.record("onBidRequestedInterstitials", price, success) }

        @JvmStatic @Implementation
        fun onBidRequestedRewardedVideos(price: Double, success: Boolean) { ShadowGenericAdapter.calls.record("onBidRequestedRewardedVideos", price, success) }
    }
}

/**
 * These record exactly what the Facebook bidder shadow records, so both bidder tests expect
 * identical bid entries.
 */
@Implements(BidMachineBidderAdapter::class)
class ShadowBidMachineBidderAdapter {
    companion object {
        @JvmStatic @Implementation
        fun onBidRequestedInterstitials(price: Double, success: Boolean) { ShadowGenericAdapter.calls.record("onBidRequestedInterstitials", price, success) }

        @JvmStatic @Implementation
        fun onBidRequestedRewardedVideos(price: Double, success: Boolean) { ShadowGenericAdapter.calls.record("onBidRequestedRewardedVideos", price, success) }
    }
}
