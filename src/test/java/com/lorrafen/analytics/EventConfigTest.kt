/*
 * Checks how the event routing table kept in AnalyticsSettings is used: a stored table whose app
 * version differs from the running one is not applied, the first session downloads the served CSV
 * and its ETag, and the next session's conditional request leaves both unchanged. Sessions are
 * driven through AnalyticsApp: openGame starts one, leaveGame ends it after the timeout, and
 * restart().resume() starts the next. The settings object is read again after each step, so it
 * shows what the analytics module wrote.
 */
package com.lorrafen.analytics

import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.log.AnalyticsLog
import com.lorrafen.analytics.settings.AnalyticsSettings
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.await
import com.lorrafen.identification.ShadowCrashlytics
import com.lorrafen.identification.ShadowFirebaseApp
import com.lorrafen.identification.ShadowPlayServices
import java.io.File
import java.util.logging.Level
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * Column row shared by the stored and the served tables; in both rows level_start has a token and
 * a 1 in the adjust column, and the two differ only in the token.
 */
private const val HEADER = "event_name,gdpr,adjust_token,adjust,facebook,firebase,ets,immediate,ml"

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdjust::class, ShadowFacebookSdk::class, ShadowAppEventsLogger::class, ShadowAppEventsLoggerCompanion::class,
    ShadowFirebaseAnalytics::class, ShadowFirebaseInstallations::class, ShadowPlayServices::class, ShadowFirebaseApp::class, ShadowCrashlytics::class])
class EventConfigTest {

    @Test
    fun routingTableIsDownloadedWithItsEtagKeptOn304AndResetOnANewAppVersion() = AnalyticsApp().use { app ->
        // Version 0.9 stored a downloaded table that sent level_start to Adjust
        val settings = AnalyticsSettings(app.context).apply {
            eventInfoConfig = "$HEADER\nlevel_start,0,old001,1,0,0,0,0,0"
            eventInfoConfigAppVersion = "0.9"
            // The quotes are part of the ETag value as HTTP carries it.
            eventInfoConfigETag = "\"old\""
        }
        val served = "$HEADER\nlevel_start,0,srv001,1,0,0,0,0,0"
        // The path carries version 1.0, the same version the settings must record at the check
        // below once the download has happened.
        File(app.server.dataDir, "analytics/velsavio-game/1.0/config.csv").apply { parentFile.mkdirs() }.writeText(served)
        // The "not changed" message that the last step waits for is read from ShadowLog, so
        // logging has to be on at INFO.
        AnalyticsLog.setLogLevel(Level.INFO)
        app.start()
        app.giveConsent(AnalyticsData.ADJUST)

        // Version 1.0 starts from the bundled table, where level_start is not Adjust's
        Event.build("level_start").send()
        app.settle()
        // An empty list shows that the stored old001 row was not applied, because its version is
        // 0.9.
        assertEquals(listOf<String>(), app.calls("adjust:event"))

        // A session starts: the table of 1.0 is downloaded and routes level_start to Adjust
        val game = app.openGame()
        await { settings.eventInfoConfig == served }
        assertEquals("1.0", settings.eventInfoConfigAppVersion)
        val etag = settings.eventInfoConfigETag
        // A new ETag proves that the stored one was replaced by the download, not kept.
        assertNotEquals("\"old\"", etag)
        Event.build("level_start").send()
        awaitEquals(listOf("adjust:event srv001")) { app.sent() }

        // The next session asks with the ETag: not changed, the table stays
        app.leaveGame(game)
        // leaveGame has already stopped the first session, so this foreground starts a new one and
        // with it a new config request.
        game.restart().resume()
        await { ShadowLog.getLogsForTag("Analytics").any { "Config wasn't updated: not changed" in it.msg } }
        // Comparing the table and the ETag as one pair checks that both stayed as the first
        // download left them.
        assertEquals(served to etag, settings.eventInfoConfig to settings.eventInfoConfigETag)
    }
}
