/*
 * What the tests of the Kotlin ULAM SDK run on: the game as the engine starts it (its activity,
 * Hubble set up with the player's session), the back-end stand-in with the mediation service
 * (stubs.ulam.UlamService) behind Hubble's hosts, and the engine's side of ULAMWrapper and
 * InterstitialAdWrapper, played by shadows that record each native callback in `ulamCalls`.
 * AppLovin's SDK runs as served; its servers, which are not here, are played by shadows: the SDK's
 * settings fetch gets no settings at once, a bid's ad is received, and a shown ad is displayed,
 * tapped and hidden.
 */
package com.velsavio.ulamcppwrapper

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.adview.AppLovinInterstitialAdDialog
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.lorrafen.consent2.await
import com.velsavio.ads.record
import com.velsavio.ads.startGame
import com.velsavio.framework.VelsavioAndroidActivity
import com.velsavio.hubblecppwrapper.HubbleHost
import com.velsavio.hubblecppwrapper.HubbleWrapper
import com.velsavio.ulamandroidsdk.mediation.internal.MediationRegistry
import java.io.Closeable
import java.io.File
import java.lang.reflect.Proxy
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

private val main = Handler(Looper.getMainLooper())

/** An object of the interface that answers each call with `answer`, or with nothing. */
private inline fun <reified T> proxy(crossinline answer: (String, Array<Any?>) -> Unit = { _, _ -> }): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { self, method, args ->
        when (method.name) {
            "hashCode" -> System.identityHashCode(self)
            "equals" -> self === args[0]
            "toString" -> T::class.java.simpleName
            else -> answer(method.name, args ?: emptyArray()).let { if (method.returnType == Boolean::class.javaPrimitiveType) false else null }
        }
    } as T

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

/** AppLovin's ad server: the ad of a bid is received. */
@Implements(className = "com.applovin.impl.sdk.AppLovinAdServiceImpl")
class ShadowAppLovinAdServer {
    @Implementation
    fun loadNextAdForAdToken(adToken: String, listener: AppLovinAdLoadListener) {
        main.post { listener.adReceived(proxy<AppLovinAd>()) }
    }
}

/** AppLovin's interstitial shows its ad: displayed, tapped, hidden. */
@Implements(AppLovinInterstitialAd::class)
class ShadowAppLovinInterstitial {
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

internal class UlamHost : Closeable {
    val hubble = HubbleHost()

    init {
        ulamCalls.clear()
    }

    /** The mediation service's data: ulam/<name> in the stand-in's data directory. */
    fun data(name: String, json: String) = File(hubble.server.dataDir, "ulam/$name").writeText(json)

    /** The game as the engine starts it: its activity, Hubble with the player's session, then ULAM. */
    fun start(): VelsavioAndroidActivity = startGame().also { game ->
        hubble.setup()
        HubbleWrapper.startSession("player-7", "")
        ULAMWrapper.setupULAM(game)
    }

    fun awaitCall(call: String) = await(20_000) { call in ulamCalls }

    /** Waits until the four networks of the stand-in's configuration are initialised. */
    fun awaitNetworks() = await(20_000) { MediationRegistry.adapters.values.count { it.isInitialized } == 4 }

    /** The waterfall requests that reached the stand-in, each as its event's data. */
    fun waterfallRequests() = hubble.requests("events").filter { "ulam_waterfall_request" in it }
        .map { Regex("\"data\":\"((?:[^\"\\\\]++|\\\\.)*+)\"").find(it)!!.groupValues[1].replace("\\\"", "\"") }

    override fun close() = hubble.close()
}
