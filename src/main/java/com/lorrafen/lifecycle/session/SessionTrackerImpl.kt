/*
 * Tracks user sessions from activity lifecycle events and screen-unlock broadcasts, and moves one
 * session through active, inactive, returned and app-inactive states. The activity flow and the
 * unlock listener both feed setState, which is synchronized and runs on whichever thread delivers
 * the event. A main-looper Handler delivers delayed timeout messages back through handleMessage. A
 * session that stays inactive for sessionTimeout ends. The next USER_ACTIVE then creates a new
 * SessionImpl with a persisted, incremented count and publishes it on sessionStateFlow.
 */
package com.lorrafen.lifecycle.session

import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.PowerManager

import com.lorrafen.ModulesApi
import com.lorrafen.coroutines.FlowBroadcastReceiver
import com.lorrafen.extensions.keyguardManager
import com.lorrafen.extensions.powerManager
import com.lorrafen.lifecycle.activity.ActivityTracker
import com.lorrafen.lifecycle.coroutine.LifecycleScope
import com.lorrafen.lifecycle.log.LifecycleLog

import java.util.logging.Level

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * Receives its own Handler messages as the Handler.Callback, so pending timeouts are tied to this
 * instance.
 */
@ModulesApi
internal class SessionTrackerImpl constructor(
    context: Context,
    private val activityTracker: ActivityTracker
) : Handler.Callback, SessionTracker {

    private val appContext: Application
    private val handler: Handler
    /**
     * Persists the session count across process restarts.
     */
    private val settings: SessionSettings
    private val keyguardManager: KeyguardManager?
    private val powerManager: PowerManager?

    override var sessionTimeout: Long = 10_000L

    override val session: Session
        get() = _session

    override fun isSessionActive(): Boolean =
        session.isActive()

    /**
     * Replaced with a new object only when a session starts from APP_INACTIVE; every other
     * transition mutates its state in place.
     */
    private var _session: SessionImpl
    /**
     * Emits a new value only when a new session object is created, not on state changes within a
     * session.
     */
    private val sessionStateFlow: MutableStateFlow<Session>

    private val screenStateFlow: Flow<Intent>
    /**
     * Null means the unlock listener is stopped, so the next first-activity creation relaunches
     * it.
     */
    private var screenStateJob: Job?

    init {
        appContext = context.applicationContext as Application
        handler = Handler(Looper.getMainLooper(), this)
        settings = SessionSettings(context)
        keyguardManager = context.keyguardManager
        powerManager = context.powerManager

        // Starts as APP_INACTIVE with the stored count, so the first USER_ACTIVE opens a real
        // session with the incremented count.
        _session = SessionImpl(settings.getSessionCount(), APP_INACTIVE)
        sessionStateFlow = MutableStateFlow(session)

        screenStateFlow = FlowBroadcastReceiver(
            context,
            IntentFilter(Intent.ACTION_USER_PRESENT),
            Context.RECEIVER_EXPORTED
        ).asFlow()
            .filter {
                // Unlock broadcasts are ignored unless at least one activity is started.
                activityTracker.startedActivityCount > 0
            }
            .onEach {
                if (Intent.ACTION_USER_PRESENT == it.action) {
                    // Requires a resumed activity, so an unlock over a visible but paused activity
                    // does not count as activity.
                    if (activityTracker.resumedActivityCount > 0) {
                        log(Level.FINE) { "[Screen] received ACTION_USER_PRESENT" }
                        setState(USER_ACTIVE)
                    }
                }
            }
        screenStateJob = screenStateFlow.launchIn(LifecycleScope.default)

        activityTracker.asFlow().onEach { (event, _) ->
            when (event) {
                ACTIVITY_CREATED -> {
                    // When the first activity is created again, the pending listener shutdown is
                    // cancelled and the listener is restarted if it had already stopped.
                    if (activityTracker.activityCount == 1) {
                        cancelAction(MSG_ON_SCREEN_TIMEOUT)
                        if (screenStateJob == null) {
                            screenStateJob = screenStateFlow.launchIn(LifecycleScope.default)
                        }
                    }
                }
                ACTIVITY_STARTED -> {
                    setState(USER_ACTIVE)
                }
                ACTIVITY_STOPPED -> {
                    // A stop during a configuration change is not treated as the user leaving.
                    if (activityTracker.startedActivityCount == 0
                        && !activityTracker.isChangingConfiguration()
                    ) {
                        setState(USER_INACTIVE)
                    }
                }
                ACTIVITY_DESTROYED -> {
                    // Stop listening to the screen a little after the session could have timed out
                    if (activityTracker.activityCount == 0) {
                        // With the default 10_000 ms timeout, the listener stops 13_000 ms after
                        // the last activity is destroyed.
                        scheduleAction(MSG_ON_SCREEN_TIMEOUT, delay = sessionTimeout + 3_000L)
                    }
                }
            }
        }.launchIn(LifecycleScope.default)
    }

    private inline fun log(level: Level, message: () -> String) {
        if (LifecycleLog.isEnabled) {
            LifecycleLog.logger.log(level, message())
        }
    }

    /**
     * If a system service is missing, the screen counts as interactive and unlocked.
     */
    private fun isScreenInteractive(): Boolean {
        val interactive = powerManager?.isInteractive() ?: true
        log(Level.FINE) { "[Screen] interactive: $interactive" }

        val locked = keyguardManager?.isKeyguardLocked() ?: false
        log(Level.FINE) { "[Screen] locked: $locked" }

        return interactive && !locked
    }

    @Synchronized
    private fun setState(newState: Int) {
        // Repeated states are ignored, so events can be delivered more than once without side
        // effects.
        if (newState == session.state) {
            return
        }

        if (newState == USER_ACTIVE && !isScreenInteractive()) {
            return
        }

        // Once the app is inactive, only USER_ACTIVE can change the state, and it always opens a
        // new session.
        if (session.state == APP_INACTIVE && newState != USER_ACTIVE) {
            return
        }

        when (session.state) {
            USER_ACTIVE -> {
                // The recursive call first sets USER_INACTIVE, which schedules a timeout. Then
                // APP_INACTIVE overwrites the state, and the second `when` cancels that timeout
                // and stops the service.
                if (newState == APP_INACTIVE) {
                    setState(USER_INACTIVE)
                }
                _session.state = newState
            }
            USER_INACTIVE -> {
                // Coming back before the timeout continues the current session
                _session.state = if (newState == USER_ACTIVE) {
                    USER_RETURNED
                } else {
                    newState
                }
            }
            USER_RETURNED -> {
                // A returned user who becomes active again stays USER_RETURNED, so the state stays
                // distinct until they leave.
                if (newState == USER_ACTIVE) {
                    return
                }
                if (newState == APP_INACTIVE) {
                    setState(USER_INACTIVE)
                }
                _session.state = newState
            }
            APP_INACTIVE -> {
                // For example, with a stored count of 4 the new session gets 5, and its object is
                // published to collectors of asFlow.
                _session = SessionImpl(settings.incrementSessionCount(), USER_ACTIVE)
                sessionStateFlow.value = session
            }
        }

        // Side effects depend on the state that actually results. This is why a USER_ACTIVE
        // request on an inactive session ends up cancelling the timeout as USER_RETURNED.
        when (session.state) {
            USER_ACTIVE -> {
                SessionService.startService(appContext)
            }
            USER_INACTIVE -> {
                scheduleAction(MSG_ON_SESSION_TIMEOUT, sessionTimeout)
            }
            USER_RETURNED -> {
                cancelAction(MSG_ON_SESSION_TIMEOUT)
            }
            APP_INACTIVE -> {
                cancelAction(MSG_ON_SESSION_TIMEOUT)
                SessionService.stopService(appContext)
            }
        }
    }

    private fun scheduleAction(what: Int, delay: Long) {
        // Removing first keeps at most one pending message per kind and restarts its countdown.
        handler.removeMessages(what)
        handler.sendEmptyMessageDelayed(what, delay)
    }

    private fun cancelAction(what: Int) {
        handler.removeMessages(what)
    }

    internal fun forceStopSession() {
        // Ends the session immediately unless an activity is resumed.
        if (activityTracker.resumedActivity != null) {
            log(Level.FINE) { "[Session] Force stop skipped, app is active" }
        } else {
            log(Level.INFO) { "[Session] Force stop" }
            cancelAction(MSG_ON_SESSION_TIMEOUT)
            setState(APP_INACTIVE)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_ON_SESSION_TIMEOUT -> setState(APP_INACTIVE)
            MSG_ON_SCREEN_TIMEOUT -> {
                screenStateJob?.cancel()
                screenStateJob = null
            }
        }
        // Returning false reports the message as not consumed.
        return false
    }

    override fun asFlow(): Flow<Session> {
        return sessionStateFlow.asStateFlow()
    }

    override fun asSessionStateFlow(): Flow<Int> {
        // Switches into each session's own state stream, so collectors see state changes across
        // successive sessions.
        return sessionStateFlow.flatMapMerge { it.asFlow() }
    }

    override fun asSimpleFlow(): Flow<Boolean> {
        // Emits true for any state except APP_INACTIVE.
        return sessionStateFlow.flatMapMerge { it.asFlow() }.map { it != APP_INACTIVE }
    }

    private companion object {
        const val MSG_ON_SESSION_TIMEOUT = 100500
        const val MSG_ON_SCREEN_TIMEOUT = 100501

        const val USER_ACTIVE = 101
        const val USER_INACTIVE = 102
        const val USER_RETURNED = 103
        const val APP_INACTIVE = 104

        const val ACTIVITY_CREATED = 100
        const val ACTIVITY_STARTED = 101
        const val ACTIVITY_STOPPED = 201
        const val ACTIVITY_DESTROYED = 202
    }
}
