/*
 * Drives the Unity bridge's static entry points against a started AnalyticsApp and checks what
 * reaches each adapter. Consent is given first, then properties and events go through
 * AnalyticsPlugin. The routing table then decides which adapter gets each event and under what
 * name. A property set through the bridge rides along on later events, and a removed one does not.
 * JSON params arrive as key=value pairs, and malformed JSON throws a message that repeats the
 * input.
 */
package com.lorrafen.analytics.unity

import com.lorrafen.analytics.AnalyticsApp
import com.lorrafen.analytics.ShadowAdjust
import com.lorrafen.analytics.ShadowAppEventsLogger
import com.lorrafen.analytics.ShadowAppEventsLoggerCompanion
import com.lorrafen.analytics.ShadowFacebookSdk
import com.lorrafen.analytics.ShadowFirebaseAnalytics
import com.lorrafen.analytics.ShadowFirebaseInstallations
import com.lorrafen.analytics.awaitEquals
import com.lorrafen.analytics.calls
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.identification.ShadowCrashlytics
import com.lorrafen.identification.ShadowFirebaseApp
import com.lorrafen.identification.ShadowPlayServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Robolectric swaps the listed SDK classes for these shadows, so the adapters run without their
 * real services.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdjust::class, ShadowFacebookSdk::class, ShadowAppEventsLogger::class, ShadowAppEventsLoggerCompanion::class,
    ShadowFirebaseAnalytics::class, ShadowFirebaseInstallations::class, ShadowPlayServices::class, ShadowFirebaseApp::class, ShadowCrashlytics::class])
class AnalyticsPluginTest {

    @Test
    fun eventsAndPropertiesFromUnityReachTheAdaptersAsRouted() = AnalyticsApp().use { app ->
        app.start()
        // Only Adjust and Firebase get consent, and the expected sends below name only those two.
        app.giveConsent(AnalyticsData.ADJUST, AnalyticsData.FIREBASE)
        AnalyticsPlugin.AnalyticsSetProperty("tier", "gold")
        AnalyticsPlugin.AnalyticsSetProperty("gone", "x")
        // "gone" is set and then removed before any event is sent, so the Adjust call must lack it
        // while "tier" stays.
        AnalyticsPlugin.AnalyticsRemoveProperty("gone")
        AnalyticsPlugin.AnalyticsSendEvent("level_complete", """{"level":3,"mode":"hard"}""")
        // An empty params string is still accepted: level_start appears in the expected sends.
        AnalyticsPlugin.AnalyticsSendEvent("level_start", "")

        // The table sends level_complete to Adjust (lvl001) and Firebase, level_start to Firebase alone
        awaitEquals(listOf("adjust:event lvl001", "firebase:event level_complete", "firebase:event level_start")) { app.sent() }
        // single fails when Adjust got the event twice or not at all, so this line also guards
        // against duplicates.
        val adjust = calls.single { it.startsWith("adjust:event lvl001") }
        // The whole Adjust call is the assertion message, so a failure shows what was actually
        // sent.
        assertTrue(adjust, listOf("level=3", "mode=hard", "tier=gold").all { it in adjust } && "gone" !in adjust)

        // runCatching turns the throw into a value; the message must end with the raw, unparsed
        // input.
        val error = runCatching { AnalyticsPlugin.AnalyticsSendEvent("level_start", "{level:") }.exceptionOrNull()
        assertEquals("couldn't parse Event params: {level:", error?.message)
    }
}
