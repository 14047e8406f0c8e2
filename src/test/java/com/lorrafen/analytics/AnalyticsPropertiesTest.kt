/*
 * Robolectric test of event properties. Global properties, per-service properties and the segment
 * from the properties config are set, and some are removed. Two events are then sent, and the test
 * checks which keys each service's call carries. It also checks that per-service keys are not
 * written back into the event object.
 */
package com.lorrafen.analytics

import com.lorrafen.analytics.adjust.AdjustAdapterConfig
import com.lorrafen.analytics.config.AnalyticsConfig
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.properties.PropertiesConfig
import com.lorrafen.analytics.serverevents.config.ServerEventsConfig
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.await
import com.lorrafen.identification.ShadowCrashlytics
import com.lorrafen.identification.ShadowFirebaseApp
import com.lorrafen.identification.ShadowPlayServices
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdjust::class, ShadowFacebookSdk::class, ShadowAppEventsLogger::class, ShadowAppEventsLoggerCompanion::class,
    ShadowFirebaseAnalytics::class, ShadowFirebaseInstallations::class, ShadowPlayServices::class, ShadowFirebaseApp::class, ShadowCrashlytics::class])
class AnalyticsPropertiesTest {

    @Test
    fun globalAndPerServicePropertiesJoinTheEvents() = AnalyticsApp().use { app ->
        app.start()
        // Facebook gets no consent, so only Adjust and Firebase calls are expected.
        app.giveConsent(AnalyticsData.ADJUST, AnalyticsData.FIREBASE)
        Analytics.setProperty("tier", "gold")
        Analytics.setProperty("gone", 1)
        // Removing a global property is expected to keep it out of every later event.
        Analytics.removeProperty("gone")
        Analytics.setProperty(AnalyticsService.ADJUST, "adj", 1)
        Analytics.setProperty(AnalyticsService.FIREBASE, "fb", 2)
        Analytics.setProperty(AnalyticsService.FIREBASE, "fb_gone", 3)
        // Removing a Firebase-only property leaves the other Firebase property fb in place.
        Analytics.removeProperty(AnalyticsService.FIREBASE, "fb_gone")
        // Replaces the whole config. The segment value whales is expected to appear as segment_ad
        // on the events.
        AnalyticsManager.getInstance().config =
            AnalyticsConfig(ServerEventsConfig.empty(), PropertiesConfig(segment = "whales"), AdjustAdapterConfig.empty())

        Event.build("level_start").send()
        // Kept in a variable so its data can be inspected after it was sent.
        val complete = Event.build("level_complete")
        complete.send()
        // level_complete reaches Adjust as lvl001. The await needs all three calls to be present.
        await { listOf("adjust:event lvl001", "firebase:event level_start", "firebase:event level_complete").all { it in app.sent() } }
        // level_start goes to Firebase only (Facebook has no consent); level_complete to Adjust too
        val firebase = calls.single { it.startsWith("firebase:event level_start") }
        // Firebase gets the global, device and installer keys plus its own fb=2. installer=null
        // shows that the key is added even without a value.
        assertTrue(firebase, listOf("device_type=phone", "fb=2", "installer=null", "segment_ad=whales", "tier=gold").all { it in firebase })
        // Neither Adjust's own property nor the removed global one leaks into the Firebase call.
        assertTrue(firebase, listOf("adj", "gone").none { it in firebase })
        val adjust = calls.single { it.startsWith("adjust:event lvl001") }
        // Adjust gets its own adj=1 and the shared keys, but not the removed gone.
        assertTrue(adjust, listOf("adj=1", "device_type=phone", "segment_ad=whales", "tier=gold").all { it in adjust } && "gone" !in adjust)
        // each service's properties go into its own copy of the data, not into the event that both services get
        assertTrue(complete.data.toString(), listOf("adj", "fb").none { it in complete.data.keySet() })
    }
}
