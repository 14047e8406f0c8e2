package com.lorrafen.analytics

import com.adjust.sdk.AdjustAttribution
import com.lorrafen.analytics.adjust.AdjustAdapter
import com.lorrafen.analytics.adjust.AdjustAttributionData
import com.lorrafen.analytics.adjust.AdjustInitStarted
import com.lorrafen.analytics.event.RevenueEvent
import com.lorrafen.analytics.event.RevenueEvent.RevenueEventType
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.await
import com.lorrafen.identification.ShadowCrashlytics
import com.lorrafen.identification.ShadowFirebaseApp
import com.lorrafen.identification.ShadowPlayServices
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdjust::class, ShadowFacebookSdk::class, ShadowAppEventsLogger::class, ShadowAppEventsLoggerCompanion::class,
    ShadowFirebaseAnalytics::class, ShadowFirebaseInstallations::class, ShadowPlayServices::class, ShadowFirebaseApp::class, ShadowCrashlytics::class])
class AdjustTest {

    @Test
    fun realtimeRevenueGoesToAdjustAndTheAttributionIsPublished() = AnalyticsApp().use { app ->
        ShadowAdjust.attribution = AdjustAttribution().apply { network = "Organic"; campaign = ""; costAmount = 0.25 }
        app.start()
        app.giveConsent(AnalyticsData.ADJUST)
        val revenue = { type: RevenueEventType ->
            RevenueEvent.build(type, AnalyticsModulesApi.DEFAULT_REALTIME_REVENUE_EVENT_NAME) {
                setRevenue(0.02, "USD"); setNetwork("admob"); setAdjustMediation("applovin_max_sdk")
            }
        }
        Analytics.onRealtimeRevenueEvent(revenue(RevenueEventType.DAILY_REVENUE))
        Analytics.onRealtimeRevenueEvent(revenue(RevenueEventType.REAL_TIME_REVENUE))
        await { app.sent().isNotEmpty() }
        app.settle()
        assertEquals(listOf("adjust:revenue applovin_max_sdk 0.02 USD admob"), app.calls("adjust:revenue"))
        assertEquals(listOf("adjust:init velsaviogame production"), app.calls("adjust:init"))

        // The attribution read at start, then each change that names a network
        val adjust = app.adapters().filterIsInstance<AdjustAdapter>().single()
        val listener = ShadowAdjust.config!!.onAttributionChangedListener
        listener.onAttributionChanged(AdjustAttribution().apply { network = "Facebook"; campaign = "spring" })
        listener.onAttributionChanged(AdjustAttribution())
        assertEquals(
            listOf(AdjustInitStarted, AdjustAttributionData("Organic", null, 0.25), AdjustAttributionData("Facebook", "spring", null)),
            adjust.attributionFlow.replayCache
        )
    }
}
