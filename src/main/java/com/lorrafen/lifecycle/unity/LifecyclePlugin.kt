/*
 * Bridges the lifecycle library to Unity. LifecycleInit subscribes to the application and session
 * state flows and turns each change into a named Unity message. GetCurrentSessionId lets Unity
 * read the current session id on demand. Both collectors run in the default lifecycle scope on the
 * single Unity dispatcher. Every call to LifecycleInit launches another pair of collectors, so
 * calling it twice sends each message twice.
 */
package com.lorrafen.lifecycle.unity

import com.lorrafen.lifecycle.Lifecycle
import com.lorrafen.lifecycle.LifecycleApi
import com.lorrafen.lifecycle.app.ApplicationState
import com.lorrafen.lifecycle.coroutine.LifecycleScope
import com.lorrafen.lifecycle.log.LifecycleLog
import com.lorrafen.lifecycle.session.SessionState
import com.lorrafen.log.BaseLog
import com.lorrafen.unity.UnityCallable
import com.lorrafen.unity.UnityDispatchers
import com.lorrafen.unity.UnityMessage

import java.util.logging.Level

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.plus

@UnityCallable
public object LifecyclePlugin {

    /**
     * These are the message names Unity receives. The constants below are the payload keys and the
     * state strings sent with them.
     */
    private const val ELApplicationStateChanged = "ELApplicationStateChanged"
    private const val ELSessionStateChanged = "ELSessionStateChanged"
    private const val FOREGROUND = "foreground"
    private const val BACKGROUND = "background"

    private const val ID = "id"
    private const val STATE = "state"

    private const val STARTED = "started"
    private const val MAY_STOP = "may_stop"
    private const val STOPPED = "stopped"
    private const val MERGED = "merged"

    internal val lifecycle: LifecycleApi = Lifecycle.getInstance()

    @UnityCallable
    @JvmStatic
    public fun LifecycleInit() {
        //Application
        lifecycle.applicationTracker.asFlow()
            // 100 is the background application state, everything else is foreground
            .map { if (it == ApplicationState.BACKGROUND) BACKGROUND else FOREGROUND }
            .onEach {
                UnityMessage(ELApplicationStateChanged)
                    .put(STATE, it)
                    .send()
            }
            .catch { e ->
                val log: BaseLog = LifecycleLog
                // Errors are logged only when LifecycleLog is enabled. In either case catch
                // completes the flow, so no later application states reach Unity.
                if (log.isEnabled) {
                    log.logger.log(Level.SEVERE, "Error received in stream $ELApplicationStateChanged", e)
                }
            }
            .launchIn(LifecycleScope.default + UnityDispatchers.single)

        //Session
        lifecycle.sessionTracker.asSessionStateFlow()
            // the emitted state code is ignored, the current session is sent instead
            .map { lifecycle.sessionTracker.session }
            .onEach {
                // These are the same codes as SessionRelayState.fromSessionState. Here, though, an
                // unlisted code is sent as "UNKNOWN" instead of being folded into merged.
                val state = when (it.state) {
                    SessionState.STARTED -> STARTED
                    SessionState.MAY_STOP -> MAY_STOP
                    SessionState.MERGED -> MERGED
                    SessionState.STOPPED -> STOPPED
                    else -> "UNKNOWN"
                }

                UnityMessage(ELSessionStateChanged)
                    .put(ID, it.id)
                    .put(STATE, state)
                    .send()
            }
            .catch { e ->
                val log: BaseLog = LifecycleLog
                if (log.isEnabled) {
                    log.logger.log(Level.SEVERE, "Error received in stream $ELSessionStateChanged", e)
                }
            }
            .launchIn(LifecycleScope.default + UnityDispatchers.single)
    }

    @UnityCallable
    @JvmStatic
    public fun GetCurrentSessionId(): Int {
        // This reads the tracker's session directly on the calling thread and does not depend on
        // LifecycleInit having run.
        return lifecycle.sessionTracker.session.id
    }
}
