/*
 * Robolectric tests of routing and filtering with every partner consented and the Adjust revenue
 * flag off. The first test sends unrouted, custom, revenue and oversized events and checks the
 * exact calls each partner gets, including Firebase's parameter limit. The second test maps CSV
 * table rows to event info and checks that a service flag counts only when it is exactly 1.
 */
package com.lorrafen.analytics

import com.lorrafen.analytics.adjust.AdjustAdapterConfig
import com.lorrafen.analytics.config.AnalyticsConfig
import com.lorrafen.analytics.csv.AnalyticsEventInfoMapper
import com.lorrafen.analytics.event.CustomEvent
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.event.EventInfoImpl
import com.lorrafen.analytics.event.RevenueEvent
import com.lorrafen.analytics.event.RevenueEvent.RevenueEventType
import com.lorrafen.analytics.properties.PropertiesConfig
import com.lorrafen.analytics.serverevents.config.ServerEventsConfig
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.identification.ShadowCrashlytics
import com.lorrafen.identification.ShadowFirebaseApp
import com.lorrafen.identification.ShadowPlayServices
import java.io.StringReader
import org.apache.commons.csv.CSVFormat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdjust::class, ShadowFacebookSdk::class, ShadowAppEventsLogger::class, ShadowAppEventsLoggerCompanion::class,
    ShadowFirebaseAnalytics::class, ShadowFirebaseInstallations::class, ShadowPlayServices::class, ShadowFirebaseApp::class, ShadowCrashlytics::class])
class AnalyticsRulesTest {

    @Test
    fun routingAndFilteringRules() = AnalyticsApp().use { app ->
        // Outside the EU every partner may be used once the terms are accepted
        app.server.answer(0)
        // Started after the server answer is set, so the outside-EU case applies from the start.
        app.start()
        app.giveConsent(AnalyticsData.ADJUST, AnalyticsData.FACEBOOK, AnalyticsData.FIREBASE)
        // sendAdjustRevenue = false is why no ad_revenue call to Adjust appears below.
        AnalyticsManager.getInstance().config =
            AnalyticsConfig(ServerEventsConfig.empty(), PropertiesConfig.empty(), AdjustAdapterConfig(sendAdjustRevenue = false))

        // No routing: dropped. A custom event keeps its own services unless the table names it
        Event.build("unrouted").send()
        // Not in the routing table, so it keeps its own service: facebook:event bonus.
        CustomEvent.Builder("bonus").setServices("facebook").build().send()
        // level_start is in the table, so the table's services replace the Adjust service and
        // token set here. No Adjust call results, only Facebook and Firebase calls.
        CustomEvent.Builder("level_start").setServices("adjust").setAdjustToken("own001").build().send()
        // Daily revenue: a Facebook purchase and a Firebase event with the value. Real-time revenue
        // only through onRealtimeRevenueEvent, and to Adjust only while the config lets it
        RevenueEvent.build(RevenueEventType.DAILY_REVENUE, "level_start") { setRevenue(2.0, "USD") }.send()
        // Real-time revenue with Adjust revenue turned off produces none of the calls below.
        Analytics.onRealtimeRevenueEvent(RevenueEvent.build(RevenueEventType.REAL_TIME_REVENUE, "rev001") { setRevenue(0.1, "USD") })
        // Firebase takes the first 25 parameters
        Event.build("level_complete") { repeat(30) { set("p$it", it) } }.send()

        // Sorted calls. unrouted is absent, and the two firebase level_start entries come from the
        // custom event and from the daily revenue event.
        awaitEquals(
            listOf("adjust:event lvl001", "facebook:event bonus", "facebook:event level_complete", "facebook:event level_start",
                "facebook:purchase 2.0 USD", "firebase:event level_complete", "firebase:event level_start", "firebase:event level_start")
        ) { app.sent() }
        // Counts parameters as the number of = signs after the opening brace of a call.
        val params = { call: String -> call.substringAfter("{").count { it == '=' } }
        // Facebook gets all 30 parameters plus 4 more added on the way, 34 in all, while Firebase
        // is cut to 25.
        assertEquals(34 to 25, params(app.calls("facebook:event level_complete").single()) to params(app.calls("firebase:event level_complete").single()))
    }

    @Test
    fun tableRowsGiveServicesWhereTheFlagIsExactlyOne() {
        // The first CSV line is the header and is skipped as a record, leaving two data rows.
        val rows = CSVFormat.EXCEL.builder().setHeader().setSkipHeaderRecord(true).build().parse(StringReader(
            "event_name,gdpr,adjust_token,adjust,facebook,firebase,ets,immediate\n" +
                "a,1,tok001,1,true,0, 1,1\n" +
                "b,0,,0,1,1,1,0\n"
        )).records
        // Row a: adjust "1" counts, but facebook "true" and ets " 1" (with a space) don't, and
        // gdpr and immediate "1" become true. Row b: facebook, firebase and ets are "1", the token
        // is empty, and the flags keep their defaults.
        assertEquals(
            listOf(
                EventInfoImpl(setOf("adjust"), "tok001", gdprEvent = true, immediate = true, ml = false),
                EventInfoImpl(setOf("facebook", "firebase", "ets"), ""),
            ),
            rows.map(AnalyticsEventInfoMapper::map)
        )
    }
}
