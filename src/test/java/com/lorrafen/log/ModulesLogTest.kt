/*
 * Checks that ModulesLog.setLogLevel applies one level to every module's log, and how those logs
 * write. INFO lets warnings through and hides fine messages. Each message reaches Android's log
 * under the module's tag, with a trailing newline. At OFF, the message lambda is never called.
 */
package com.lorrafen.log

import android.util.Log
import com.lorrafen.analytics.ets.log.EtsTrackerLog
import com.lorrafen.analytics.log.AnalyticsLog
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.identification.log.IdentificationLog
import com.lorrafen.lifecycle.log.LifecycleLog
import com.lorrafen.modules.log.ModulesLog
import com.lorrafen.unity.UnityLog
import com.lorrafen.web.log.WebLog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.logging.Level

@RunWith(RobolectricTestRunner::class)
class ModulesLogTest {

    private val logs = listOf(
        AnalyticsLog, EtsTrackerLog, ConsentLog, IdentificationLog, LifecycleLog, WebLog, UnityLog, ModulesLog
    )

    /**
     * Logs are switched off after each test so the level set here does not reach other tests.
     */
    @After
    fun tearDown() = ModulesLog.setLogLevel(Level.OFF)

    @Test
    fun setLogLevelReachesEveryModuleLog() {
        ModulesLog.setLogLevel(Level.INFO)
        for (log in logs) {
            // The log's tag names the failing module in the assertion message.
            assertTrue(log.tag, log.isEnabled && log.isLoggable(Level.WARNING))
            assertFalse(log.tag, log.isLoggable(Level.FINE))
        }
        ShadowLog.clear()
        ConsentLog.warning { "shown" }
        ConsentLog.fine { "hidden" }
        // Format arguments are applied, so "sending %s" with "x" is written as "sending x".
        UnityLog.e("sending %s", "x")
        val items = ShadowLog.getLogs().filter { it.tag == "Consent" || it.tag == "Unity" }
        // Only the two module tags are kept, since other code may also log. The fine message must
        // be absent.
        assertEquals(listOf(Log.WARN to "shown\n", Log.ERROR to "sending x\n"), items.map { it.type to it.msg })
    }

    @Test
    fun offBuildsNoMessage() {
        ModulesLog.setLogLevel(Level.OFF)
        var built = false
        // The lambda has a side effect, so an OFF log that still built the message would be
        // caught.
        WebLog.e { built = true; "never" }
        assertFalse(built || logs.any { it.isEnabled })
    }
}
