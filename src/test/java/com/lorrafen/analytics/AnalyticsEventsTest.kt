/*
 * Robolectric test of routing and consent for analytics events, starting from a stored EU region
 * without accepted terms. Events sent before consent reach no adapter, but level_start is kept
 * back while gdpr_screens_closed is dropped. After consent to Adjust and Firebase, the kept event
 * and the new ones reach only those adapters, as routing allows.
 */
package com.lorrafen.analytics

import com.lorrafen.analytics.event.CustomEvent
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.event.RevenueEvent
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.applies.Region
import com.lorrafen.identification.ShadowCrashlytics
import com.lorrafen.identification.ShadowFirebaseApp
import com.lorrafen.identification.ShadowPlayServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdjust::class, ShadowFacebookSdk::class, ShadowAppEventsLogger::class, ShadowAppEventsLoggerCompanion::class,
    ShadowFirebaseAnalytics::class, ShadowFirebaseInstallations::class, ShadowPlayServices::class, ShadowFirebaseApp::class, ShadowCrashlytics::class])
class AnalyticsEventsTest {

    @Test
    fun eventsReachTheAdaptersThatRoutingAndConsentAllow() = AnalyticsApp().use { app ->
        // A returning EU user who has not accepted the terms yet
        app.start(storedRegion = Region.EU)
        // Sent before consent, so both events must wait or be dropped.
        Event.build("level_start") { set("n", 1) }.send()
        Event.build("gdpr_screens_closed") { set("n", 1) }.send()
        app.settle()
        // settle lets pending work finish, so the empty list means nothing went out, not just
        // nothing yet.
        assertEquals(emptyList<String>(), app.sent())

        // Consent to Adjust and Firebase, not to Facebook: the held event goes out, the gdpr one was dropped
        app.giveConsent(AnalyticsData.ADJUST, AnalyticsData.FIREBASE)
        // This second gdpr_screens_closed, sent after consent, is the one Firebase receives.
        Event.build("gdpr_screens_closed") { set("n", 2) }.send()
        Event.build("level_complete") { set("level", 3) }.send()
        // Names Facebook and Firebase, but only Firebase has consent, so the only result is
        // firebase:event bonus.
        CustomEvent.Builder("bonus").setServices("facebook", "firebase").build().send()
        // A daily revenue event named level_start. It is the second firebase:event level_start in
        // the expected list.
        RevenueEvent.build(RevenueEvent.RevenueEventType.DAILY_REVENUE, "level_start") { setRevenue(1.5, "EUR") }.send()
        awaitEquals(
            listOf("adjust:event lvl001", "firebase:event bonus", "firebase:event gdpr_screens_closed", "firebase:event level_complete",
                "firebase:event level_start", "firebase:event level_start")
        ) { app.sent() }
        // The held level_start from before consent is delivered with its n=1 parameter.
        assertTrue(calls.any { it.startsWith("firebase:event level_start {") && "n=1" in it })
        // The revenue copy carries its currency and value as parameters.
        assertTrue(calls.any { it.startsWith("firebase:event level_start {currency=EUR") && "value=1.5" in it })
        // No gdpr_screens_closed with n=1 was sent, which proves that the pre-consent gdpr event
        // was dropped and not held.
        assertTrue(calls.none { it.startsWith("firebase:event gdpr_screens_closed") && "n=1" in it })
    }
}
