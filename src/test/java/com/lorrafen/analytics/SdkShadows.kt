/*
 * Robolectric shadows that play the analytics SDKs' back ends in tests (Adjust, Facebook, Firebase):
 * each records what the adapters hand it in `calls`.
 */
package com.lorrafen.analytics

import android.content.Context
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustDeeplink
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustThirdPartySharing
import com.adjust.sdk.OnAdidReadListener
import com.adjust.sdk.OnAttributionReadListener
import com.adjust.sdk.OnIsEnabledListener
import com.adjust.sdk.network.UtilNetworking
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.installations.FirebaseInstallations
import com.lorrafen.consent2.await
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.net.URL
import java.net.URLDecoder
import java.security.cert.Certificate
import java.util.Currency
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

/** What the SDKs were handed, e.g. "adjust:event lvl001 {level=3}". */
val calls: MutableList<String> = CopyOnWriteArrayList()

/**
 * Sorted keys give stable text: a bundle holding b=2 and a=1 is written as "{a=1,b=2}".
 */
private fun Bundle.text() = keySet().sorted().joinToString(",", "{", "}") { "$it=${get(it)}" }

@Implements(Adjust::class)
class ShadowAdjust {
    companion object {
        /**
         * The last config passed to initSdk, kept so tests can inspect it.
         */
        var config: AdjustConfig? = null
        /**
         * A test sets this to answer getAttribution; while it is null, the listener is never
         * called.
         */
        var attribution: AdjustAttribution? = null

        @JvmStatic @Implementation
        fun initSdk(config: AdjustConfig) { this.config = config; calls += "adjust:init ${config.appToken} ${config.environment}" }

        @JvmStatic @Implementation
        fun getAttribution(listener: OnAttributionReadListener) { attribution?.let(listener::onAttributionRead) }

        @JvmStatic @Implementation
        fun trackEvent(event: AdjustEvent) {
            // orEmpty allows null callback parameters, and toSortedMap fixes their order; revenue
            // and currency are appended only when revenue is set, giving e.g. "adjust:event srv001
            // {coins=5}".
            calls += "adjust:event ${event.eventToken} ${event.callbackParameters.orEmpty().toSortedMap()}" + (event.revenue?.let { " $it ${event.currency}" } ?: "")
        }

        @JvmStatic @Implementation
        fun processDeeplink(deeplink: AdjustDeeplink, context: Context) { calls += "adjust:deeplink ${deeplink.url}" }

        @JvmStatic @Implementation
        fun trackAdRevenue(revenue: AdjustAdRevenue) {
            calls += "adjust:revenue ${revenue.source} ${revenue.revenue} ${revenue.currency} ${revenue.adRevenueNetwork}"
        }

        @JvmStatic @Implementation
        fun trackThirdPartySharing(sharing: AdjustThirdPartySharing) {
            // enabled can be null, which is recorded as "adjust:sharing null {...}", as
            // ConsentForwardingTest expects.
            calls += "adjust:sharing ${sharing.enabled} ${sharing.granularOptions}"
        }

        @JvmStatic @Implementation
        fun gdprForgetMe(context: Context) { calls += "adjust:forget" }

        /**
         * Enabling records nothing, unlike disable, so only disabling shows up in calls.
         */
        @JvmStatic @Implementation
        fun enable() = Unit

        @JvmStatic @Implementation
        fun disable() { calls += "adjust:disable" }

        /**
         * Answers enabled at once, on the caller's thread.
         */
        @JvmStatic @Implementation
        fun isEnabled(context: Context, listener: OnIsEnabledListener) = listener.onIsEnabledRead(true)

        /**
         * The same literal as ShadowAdjustServer.ADID, so both stubs report one device.
         */
        @JvmStatic @Implementation
        fun getAdid(listener: OnAdidReadListener) = listener.onAdidRead("adid-1")
    }
}

/**
 * Adjust's servers, played at the SDK's network edge: the real SDK's package sender gets its
 * connections from here. Each package it sends is recorded as "adjust:<host><path> <parameters>" and
 * answered as the server answers, with the device's adid and, for a session or an attribution
 * request, its attribution.
 */
@Implements(UtilNetworking::class)
class ShadowAdjustServer {
    companion object {
        const val ADID = "adid-1"
        /**
         * Only these parameters go into a record, in this order; mapNotNull skips any a package
         * lacks.
         */
        private val RECORDED = listOf("app_token", "environment", "event_token", "source", "revenue", "currency", "deeplink")

        /**
         * Every connection the Adjust SDK's networking opens becomes an AdjustServerConnection, so
         * its requests are answered here.
         */
        @JvmStatic @Implementation
        fun createDefaultHttpsURLConnectionProvider() = UtilNetworking.IHttpsURLConnectionProvider { AdjustServerConnection(it) }
    }

    private class AdjustServerConnection(url: URL) : HttpsURLConnection(url) {
        /**
         * Collects what the SDK writes; it is parsed when the URL has no query, which is the case
         * for a posted form.
         */
        private val body = ByteArrayOutputStream()
        /**
         * Built once, on the first call to getResponseCode or getInputStream, after the SDK has
         * written the body; so each connection is recorded exactly once and from its full form.
         */
        private val answer by lazy {
            val form = url.query ?: body.toString()
            // Pairs without "=" are dropped, and each pair is split at its first "=" and
            // URL-decoded as UTF-8: "event_token=srv001&x" gives {event_token=srv001}.
            val parameters = form.split("&").filter { "=" in it }
                .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            calls += "adjust:${url.host}${url.path} " + RECORDED.mapNotNull(parameters::get).joinToString(" ")
            val answer = JSONObject().put("adid", ADID).put("message", "${url.path} tracked")
            // Only session and attribution requests get an attribution object in their answer.
            if (url.path == "/session" || url.path == "/attribution") {
                answer.put("attribution", JSONObject().put("tracker_token", "organic1").put("tracker_name", "Organic")
                    .put("network", "Organic").put("campaign", "spring").put("cost_amount", 0.25).put("cost_currency", "EUR"))
            }
            answer.toString()
        }

        override fun getOutputStream() = body
        /**
         * Touching answer here records the package even if the SDK never reads the body; the
         * status is always 200.
         */
        override fun getResponseCode() = answer.let { 200 }
        override fun getInputStream() = ByteArrayInputStream(answer.toByteArray())
        override fun connect() = Unit
        override fun disconnect() = Unit
        override fun usingProxy() = false
        override fun getCipherSuite() = ""
        override fun getLocalCertificates() = null
        override fun getServerCertificates() = emptyArray<Certificate>()
    }
}

/** Whether the Adjust SDK says it is enabled. */
internal fun adjustEnabled(context: Context): Boolean {
    // A null value means the listener has not answered yet; await then polls until it has, which
    // covers a listener called later on another thread.
    var enabled: Boolean? = null
    Adjust.isEnabled(context) { enabled = it }
    await { enabled != null }
    return enabled!!
}

@Implements(FacebookSdk::class)
class ShadowFacebookSdk {
    companion object {
        /**
         * Stays false until sdkInitialize runs, and isInitialized reports it.
         */
        private var initialized = false

        @JvmStatic @Implementation
        fun sdkInitialize(context: Context, callback: FacebookSdk.InitializeCallback?) {
            initialized = true
            // The callback runs at once, on the caller's thread.
            callback?.onInitialized()
        }

        @JvmStatic @Implementation
        fun isInitialized() = initialized

        @JvmStatic @Implementation
        fun fullyInitialize() = Unit

        @JvmStatic @Implementation
        fun setAutoLogAppEventsEnabled(enabled: Boolean) = Unit

        @JvmStatic @Implementation
        fun setAdvertiserIDCollectionEnabled(enabled: Boolean) { calls += "facebook:advertiserId $enabled" }

        /**
         * The two overloads are recorded differently: "facebook:options []" without a region,
         * "facebook:options [LDU] 0 0" with country and state.
         */
        @JvmStatic @Implementation
        fun setDataProcessingOptions(options: Array<String>?) { calls += "facebook:options ${options?.toList()}" }

        @JvmStatic @Implementation
        fun setDataProcessingOptions(options: Array<String>?, country: Int, state: Int) {
            calls += "facebook:options ${options?.toList()} $country $state"
        }
    }
}

@Implements(AppEventsLogger::class)
class ShadowAppEventsLogger {
    @Implementation
    fun logEvent(name: String, parameters: Bundle?) { calls += "facebook:event $name ${parameters?.text()}" }

    @Implementation
    fun logPurchase(amount: BigDecimal, currency: Currency) { calls += "facebook:purchase $amount $currency" }
}

/**
 * Named by class name because the Kotlin Companion is a nested class; newLogger returns a shadowed
 * logger, so its logEvent and logPurchase are recorded.
 */
@Implements(className = "com.facebook.appevents.AppEventsLogger\$Companion")
class ShadowAppEventsLoggerCompanion {
    @Implementation
    fun newLogger(context: Context): AppEventsLogger = Shadow.newInstanceOf(AppEventsLogger::class.java)
}

@Implements(FirebaseAnalytics::class)
class ShadowFirebaseAnalytics {
    @Implementation
    fun getAppInstanceId(): Task<String> = Tasks.forResult("app-instance-1")

    @Implementation
    fun logEvent(name: String, parameters: Bundle?) { calls += "firebase:event $name ${parameters?.text()}" }

    @Implementation
    fun setConsent(consent: Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>) {
        // Only the distinct statuses are kept, so granting every consent type records "[GRANTED]".
        calls += "firebase:consent ${consent.values.toSet()}"
    }

    @Implementation
    fun setAnalyticsCollectionEnabled(enabled: Boolean) { calls += "firebase:collection $enabled" }

    @Implementation
    fun resetAnalyticsData() { calls += "firebase:reset" }

    companion object {
        @JvmStatic @Implementation
        fun getInstance(context: Context): FirebaseAnalytics = Shadow.newInstanceOf(FirebaseAnalytics::class.java)
    }
}

@Implements(FirebaseInstallations::class)
class ShadowFirebaseInstallations {
    @Implementation
    fun getId(): Task<String> = Tasks.forResult("fid-1")

    /**
     * Records the deletion and then completes at once, with a null result because the type is
     * Void.
     */
    @Implementation
    fun delete(): Task<Void> { calls += "firebase:installation deleted"; return Tasks.forResult(null) }

    companion object {
        @JvmStatic @Implementation
        fun getInstance(): FirebaseInstallations = Shadow.newInstanceOf(FirebaseInstallations::class.java)
    }
}
