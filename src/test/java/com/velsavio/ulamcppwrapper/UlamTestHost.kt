/*
 * What the tests of the Kotlin ULAM SDK run on: the game as the engine starts it (its activity,
 * Hubble set up with the player's session), the back-end stand-in with the mediation service
 * (stubs.ulam.UlamService) behind Hubble's hosts, and the engine's side of ULAMWrapper and
 * InterstitialAdWrapper, played by shadows that record each native callback in `ulamCalls`.
 * AppLovin's SDK runs as served; its servers, which are not here, are played by shadows: here the
 * SDK's settings fetch, which gets no settings at once; its ad server is the mediator's tests' one
 * (ShadowAppLovinAdService, ShadowAppLovinInterstitialAd).
 */
package com.velsavio.ulamcppwrapper

import android.content.Context
import com.lorrafen.consent2.await
import com.velsavio.ads.record
import com.velsavio.ads.startGame
import com.velsavio.framework.VelsavioAndroidActivity
import com.velsavio.hubblecppwrapper.HubbleHost
import com.velsavio.hubblecppwrapper.HubbleWrapper
import com.velsavio.ulamandroidsdk.mediation.internal.MediationRegistry
import java.io.Closeable
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

val ulamCalls: MutableList<String> = CopyOnWriteArrayList()

@Implements(ULAMWrapper::class)
class ShadowULAMWrapper {
    @Implementation fun onULAMInitialised() { ulamCalls.record("onULAMInitialised") }
    @Implementation fun onULAMFailedToInitialise(error: String) { ulamCalls.record("onULAMFailedToInitialise", error) }
}

@Implements(InterstitialAdWrapper::class)
class ShadowInterstitialAdWrapper {
    @Implementation fun onAdLoaded(id: Int) { ulamCalls.record("onAdLoaded", id) }
    @Implementation fun onAdLoadFailed(id: Int, errorMessage: String) { ulamCalls.record("onAdLoadFailed", id, errorMessage) }
    @Implementation fun onAdShown(id: Int) { ulamCalls.record("onAdShown", id) }
    @Implementation fun onAdShowFailed(id: Int, errorMessage: String) { ulamCalls.record("onAdShowFailed", id, errorMessage) }
    @Implementation fun onAdDismissed(id: Int) { ulamCalls.record("onAdDismissed", id) }
    @Implementation fun onAdClicked(id: Int) { ulamCalls.record("onAdClicked", id) }

    @Implementation
    fun onAdImpressionRegistered(id: Int, network: String, revenue: Double, currency: String, precision: String, placementId: String, placementName: String) {
        ulamCalls.record("onAdImpressionRegistered", id, network, revenue, currency, precision, placementId, placementName)
    }
}

/** AppLovin's settings server: the SDK's fetch of its basic settings gets none at once, as its time-out would give. */
@Implements(className = "com.applovin.impl.sdk.f.i")
class ShadowAppLovinSettingsServer {
    @RealObject
    private lateinit var fetch: Any

    @Implementation
    fun run() {
        ReflectionHelpers.callInstanceMethod<Unit>(fetch, "a", ClassParameter.from(JSONObject::class.java, JSONObject()))
    }
}

internal class UlamHost : Closeable {
    val hubble = HubbleHost()

    init {
        ulamCalls.clear()
    }

    /** The mediation service's data: ulam/<name> in the stand-in's data directory. */
    fun data(name: String, json: String) = File(hubble.server.dataDir, "ulam/$name").writeText(json)

    /**
     * The game as the engine starts it: its activity, Hubble with the player's session, then ULAM,
     * on the activity or the context that [ulamContext] picks.
     */
    fun start(ulamContext: (VelsavioAndroidActivity) -> Context = { it }): VelsavioAndroidActivity = startGame().also { game ->
        hubble.setup()
        HubbleWrapper.startSession("player-7", "")
        ULAMWrapper.setupULAM(ulamContext(game))
    }

    fun awaitCall(call: String) = await(20_000) { call in ulamCalls }

    /** Waits until the four networks of the stand-in's configuration are initialised. */
    fun awaitNetworks() = await(20_000) { MediationRegistry.adapters.values.count { it.isInitialized } == 4 }

    /** The waterfall requests that reached the stand-in, each as its event's data. */
    fun waterfallRequests() = hubble.requests("events").filter { "ulam_waterfall_request" in it }
        .map { Regex("\"data\":\"((?:[^\"\\\\]++|\\\\.)*+)\"").find(it)!!.groupValues[1].replace("\\\"", "\"") }

    override fun close() = hubble.close()
}
