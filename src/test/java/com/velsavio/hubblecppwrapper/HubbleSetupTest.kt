/*
 * Drives Hubble's setup, sessions, match reports, log filtering and AutofillWrapper's device info
 * through the wrappers. The native callbacks are read whole through nativeCalls or by prefix
 * through calls. Time moves only through advance, which idles the main looper for the given span,
 * so session and match lengths follow from those spans. Each test gets a fresh HubbleHost, closed
 * after it. The device info test binds an ad id service before setup, which the expected device id
 * ad-1 comes from.
 */
package com.velsavio.hubblecppwrapper

import android.os.Build
import android.os.Looper
import com.lorrafen.consent2.await
import com.lorrafen.identification.ShadowPlayServices
import com.lorrafen.identification.bindAdIdService
import java.time.Duration
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Hubble's setup, sessions, matches, logging and device info, as the engine drives them. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHubbleWrapper::class, ShadowAutofillWrapper::class, ShadowPlayServices::class])
class HubbleSetupTest {

    private val host = HubbleHost()

    @After
    fun close() = host.close()

    /** The game runs for [millis]: the clock moves on. */
    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun standardSetupReportsTheSessionAndItsEvents() {
        host.setup()
        // Waiting for the tech_init metric lets setup finish before the session begins.
        await { host.requests("metrics").any { "hubbleandroidsdk.tech_init" in it } }

        HubbleWrapper.startSession("user-1", "")
        advance(3000)
        HubbleWrapper.endSession()

        // The session id follows the callback name and two spaces, and must not be blank.
        val sessionId = calls("onSessionChanged").single().substringAfter("onSessionChanged  ")
        assertTrue(sessionId.isNotBlank())
        // The 3000 ms advance between start and end shows up as session length 3.
        assertEquals(listOf("onSessionChanged  $sessionId", "reportInitEvent", "reportClientInitEvent", "reportSessionEvent 3"), nativeCalls)
    }

    @Test
    fun advancedSetupSendsUnderTheGamesSessionId() {
        // With the non-standard setup, the only native call is processContent. The second
        // startSession sets session-7, which the sent batch then carries beside user-1.
        host.setup(standard = false)
        HubbleWrapper.startSession("user-1", "")
        HubbleWrapper.startSession("user-1", "session-7")
        HubbleWrapper.sendEvent(1, "level_up", "{\"level\":2}", "1", 0)

        host.awaitCall("processContent 1 1")
        assertEquals(listOf("processContent 1 1"), nativeCalls)
        val batch = host.requests("events").single()
        assertTrue(batch, "\"key\":\"user-1\"" in batch && "\\\"session_id\\\":\\\"session-7\\\"" in batch)
    }

    @Test
    fun aMatchIsReportedWithItsLength() {
        host.setup()
        HubbleWrapper.startSession("user-1", "")
        HubbleWrapper.onMatchStart()
        advance(2500)
        HubbleWrapper.onMatchEnd()
        // The second onMatchEnd has no open match and adds no report, so single holds. The 2500 ms
        // span shows as 2.5.
        HubbleWrapper.onMatchEnd()

        assertTrue(calls("reportMatchEvent").single(), calls("reportMatchEvent").single().matches(Regex("reportMatchEvent \\S+ 2 2.5")))
    }

    @Test
    fun theLogLevelSetByTheEngineFiltersTheLogs() {
        // At level 5, the level 4 message is dropped and the level 6 one passes. The empty user id
        // logs its warning at 5. After level 10, even a level 6 message is silenced.
        HubbleWrapper.setLoggerCallback()
        HubbleWrapper.setLogLevel(5)
        HubbleWrapper.logClientInformation("info", 4)
        HubbleWrapper.logClientInformation("error", 6)
        HubbleWrapper.startSession("", "")
        HubbleWrapper.setLogLevel(10)
        HubbleWrapper.logClientInformation("silenced", 6)

        assertEquals(
            listOf(
                "onLog 6 error",
                "onLog 5 Ignoring startSession: Empty userId. Please use endSession() if you wish to end the current user's session without starting a new one."
            ),
            nativeCalls
        )
    }

    @Test
    fun deviceInfoIsThisDevicesOnceSetUp() {
        // Before setup the bundle id is empty; after it, the values below match this device.
        assertEquals("", AutofillWrapper.bundleId())
        bindAdIdService(host.context)
        host.setup()

        val display = host.context.resources.displayMetrics
        assertEquals(host.context.packageName, AutofillWrapper.bundleId())
        assertEquals("1.0", AutofillWrapper.clientGameVersion())
        assertEquals(display.widthPixels.toDouble(), AutofillWrapper.deviceDisplayWidth(), 0.0)
        assertEquals(display.heightPixels.toDouble(), AutofillWrapper.deviceDisplayHeight(), 0.0)
        assertEquals(Locale.getDefault().language, AutofillWrapper.deviceLanguage())
        assertEquals(Build.VERSION.RELEASE, AutofillWrapper.osVersion())

        // The two async calls answer through their own callbacks with request ids 7 and 8, in
        // either order.
        AutofillWrapper.deviceIdAsync(7)
        AutofillWrapper.advertisingTrackingEnabledAsync(8)
        await { calls("process").size == 2 }
        assertEquals(setOf("processDeviceId ad-1 7", "processAdvertisingTracking true 8"), calls("process").toSet())
    }
}
