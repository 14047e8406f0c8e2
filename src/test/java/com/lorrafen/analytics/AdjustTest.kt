/*
 * Robolectric test of the Adjust path of the analytics module, with Adjust's server, Facebook,
 * Firebase and Play services shadowed. It starts the app, opens the game and gives Adjust consent.
 * It then checks that revenue, a routed event, the session and third-party sharing reach the
 * shadowed Adjust server, and that the attribution and the adid are published.
 */
package com.lorrafen.analytics

import com.adjust.sdk.SystemLifecycleContentProvider
import com.lorrafen.analytics.adjust.AdjustAdapter
import com.lorrafen.analytics.adjust.AdjustAttributionData
import com.lorrafen.analytics.adjust.AdjustInitStarted
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.event.RevenueEvent
import com.lorrafen.analytics.event.RevenueEvent.RevenueEventType
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.await
import com.lorrafen.identification.Identification
import com.lorrafen.identification.ShadowCrashlytics
import com.lorrafen.identification.ShadowFirebaseApp
import com.lorrafen.identification.ShadowPlayServices
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Unlike the other tests, which shadow Adjust with ShadowAdjust, this one uses ShadowAdjustServer,
 * so Adjust's own SDK code runs against a shadowed server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdjustServer::class, ShadowFacebookSdk::class, ShadowAppEventsLogger::class, ShadowAppEventsLoggerCompanion::class,
    ShadowFirebaseAnalytics::class, ShadowFirebaseInstallations::class, ShadowPlayServices::class, ShadowFirebaseApp::class, ShadowCrashlytics::class])
class AdjustTest {

    @Test
    fun realtimeRevenueAndRoutedEventsGoToAdjustAndTheAttributionAndAdidArePublished() = AnalyticsApp().use { app ->
        // Adjust's lifecycle provider, created at the process start as the manifest declares it
        Robolectric.setupContentProvider(SystemLifecycleContentProvider::class.java)
        // The order matters: start, then open the game, then give consent. The Adjust calls below
        // are only awaited after consent.
        app.start()
        app.openGame()
        app.giveConsent(AnalyticsData.ADJUST)
        // Waits until a call whose text contains /session has been recorded before sending any
        // events.
        await { app.calls("adjust:").any { "/session" in it } }
        // Builds a revenue event of the given type under the default realtime revenue name: 0.02
        // USD from admob, with mediation applovin_max_sdk.
        val revenue = { type: RevenueEventType ->
            RevenueEvent.build(type, AnalyticsModulesApi.DEFAULT_REALTIME_REVENUE_EVENT_NAME) {
                setRevenue(0.02, "USD"); setNetwork("admob"); setAdjustMediation("applovin_max_sdk")
            }
        }
        // Both the daily and the real-time types go through onRealtimeRevenueEvent, yet the
        // expected list below holds a single ad_revenue call.
        Analytics.onRealtimeRevenueEvent(revenue(RevenueEventType.DAILY_REVENUE))
        Analytics.onRealtimeRevenueEvent(revenue(RevenueEventType.REAL_TIME_REVENUE))
        // level_complete reaches Adjust as the token lvl001, not by its name.
        Event.build("level_complete") { set("level", 3) }.send()
        // Each reaches Adjust's played server, as does the consent given (third-party sharing)
        awaitEquals(
            listOf("adjust:app.adjust.com/ad_revenue velsaviogame production applovin_max_sdk 0.02 USD",
                "adjust:app.adjust.com/event velsaviogame production lvl001", "adjust:app.adjust.com/session velsaviogame production",
                "adjust:app.adjust.com/third_party_sharing velsaviogame production")
        ) { app.calls("adjust:").sorted() }

        // The attribution the server gave, after the start (read and changed: both give it); the adid
        // it gave reaches identification
        val adjust = app.adapters().filterIsInstance<AdjustAdapter>().single()
        // distinct() folds repeated emissions in the replay cache into the expected sequence: the
        // start marker, then one attribution.
        awaitEquals(listOf(AdjustInitStarted, AdjustAttributionData("Organic", "spring", 0.25))) { adjust.attributionFlow.replayCache.distinct() }
        // The observer is made before the await, so it sees the adid whether it arrives before or
        // after this line.
        val adid = Identification.getInstance().adjustId.test()
        awaitEquals(listOf(ShadowAdjustServer.ADID)) { adid.values() }
    }
}
