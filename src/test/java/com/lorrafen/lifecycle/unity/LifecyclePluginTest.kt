/*
 * Checks that LifecyclePlugin forwards application and session states to Unity as
 * ELApplicationStateChanged and ELSessionStateChanged JSON messages. A session resumed in time
 * must reach Unity as merged, with the same id. The plugin is started before any Unity handler
 * exists, so the first session-state message is dropped and logged. The test waits for that log
 * line before it creates the UnityGame that records later messages.
 */
package com.lorrafen.lifecycle.unity

import androidx.fragment.app.FragmentActivity
import com.lorrafen.consent2.await
import com.lorrafen.consent2.startLifecycle
import com.lorrafen.unity.UnityGame
import com.lorrafen.unity.UnityLog
import java.util.logging.Level
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LifecyclePluginTest {

    @Test
    fun applicationAndSessionStatesReachUnity() {
        startLifecycle(RuntimeEnvironment.getApplication())
        // With every level enabled, the dropped-message line is written under the Unity tag, where
        // ShadowLog can find it.
        UnityLog.setLogLevel(Level.ALL)
        LifecyclePlugin.LifecycleInit()
        // The session collector starts after the application one: once the stopped session is told, both listen.
        // Unity has no handler yet, so that message is dropped with a log line.
        await { ShadowLog.getLogsForTag("Unity").any { "Make sure you registered message handler" in it.msg } }
        val unity = UnityGame()

        val game = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        unity.awaitMessage("ELApplicationStateChanged {\"state\":\"foreground\"}")
        unity.awaitMessage("ELSessionStateChanged {\"id\":1,\"state\":\"started\"}")
        // GetCurrentSessionId answers the started session's id.
        assertEquals(1, LifecyclePlugin.GetCurrentSessionId())

        game.pause().stop()
        unity.awaitMessage("ELApplicationStateChanged {\"state\":\"background\"}")
        unity.awaitMessage("ELSessionStateChanged {\"id\":1,\"state\":\"may_stop\"}")
        game.restart().resume()
        unity.awaitMessage("ELSessionStateChanged {\"id\":1,\"state\":\"merged\"}")
        // The only stopped state was sent before the handler existed, and the merge brings no
        // later stop, so Unity has recorded none.
        assertTrue(unity.messages.none { "stopped" in it })
    }
}
