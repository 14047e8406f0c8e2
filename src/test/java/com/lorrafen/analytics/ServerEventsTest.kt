/*
 * Checks that, with server events enabled, a session start fetches the events pending in the
 * server's data directory, forwards the named one to Adjust with its parameters, skips the one
 * without a name, and removes the pending file. The config is swapped in after start and before
 * consent, so enabling server events does not depend on what start loaded.
 */
package com.lorrafen.analytics

import com.lorrafen.analytics.adjust.AdjustAdapterConfig
import com.lorrafen.analytics.config.AnalyticsConfig
import com.lorrafen.analytics.properties.PropertiesConfig
import com.lorrafen.analytics.serverevents.config.ServerEventsConfig
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.identification.ShadowCrashlytics
import com.lorrafen.identification.ShadowFirebaseApp
import com.lorrafen.identification.ShadowPlayServices
import com.lorrafen.identification.bindAdIdService
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdjust::class, ShadowFacebookSdk::class, ShadowAppEventsLogger::class, ShadowAppEventsLoggerCompanion::class,
    ShadowFirebaseAnalytics::class, ShadowFirebaseInstallations::class, ShadowPlayServices::class, ShadowFirebaseApp::class, ShadowCrashlytics::class])
class ServerEventsTest {

    @Test
    fun serverEventsAreFetchedForASessionAndForwardedAsEvents() = AnalyticsApp().use { app ->
        bindAdIdService(app.context)
        // Pending on the server for this device: an Adjust event, and one without a name (skipped)
        val pending = File(app.server.dataDir, "server_events/ad-1.json").apply { parentFile.mkdirs() }
        // Two entries: the first carries an event token in "e", parameters in "p" and a target in
        // "n"; the second has no "e".
        pending.writeText("""[{"e":"srv001","p":{"coins":"5"},"n":"adjust"},{"p":{"coins":"1"},"n":"firebase"}]""")
        app.start()
        AnalyticsManager.getInstance().config =
            AnalyticsConfig(ServerEventsConfig(isEnabled = true), PropertiesConfig.empty(), AdjustAdapterConfig.empty())
        app.giveConsent(AnalyticsData.ADJUST, AnalyticsData.FIREBASE)

        app.openGame()
        // sent() covers every SDK, so this single entry also shows that the nameless event reached
        // none of them.
        awaitEquals(listOf("adjust:event srv001")) { app.sent() }
        // The "p" map reaches Adjust as callback parameters.
        assertTrue(app.calls("adjust:event").single().contains("coins=5"))
        // The file is gone after the fetch, so the same events cannot be fetched a second time.
        assertFalse(pending.exists())
    }
}
