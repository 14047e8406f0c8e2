/*
 * Holds the SDK in a paused state. Configure, session start, reset, user-id change and match start
 * and end calls are appended to the context's command queue and answered with null, so the machine
 * stays here. onIgnored is the resume path: it refreshes the context and restarts paused timers or
 * the session. It then moves to ActiveState with an action that replays the queued calls through
 * Goliath in their queued order, empties the queue and fires onStartCallback. Sending an event is
 * rejected with a warning, and stop falls back to IdleState.
 */
package com.velsavio.goliathandroidsdk.statemachine.state

import android.os.SystemClock
import com.velsavio.goliathandroidsdk.Goliath
import com.velsavio.goliathandroidsdk.businesslayer.CommandQueue
import com.velsavio.goliathandroidsdk.datadog.DatadogTracker
import com.velsavio.goliathandroidsdk.datadog.DatadogEvent
import com.velsavio.goliathandroidsdk.event.response.ResponseHandler
import com.velsavio.goliathandroidsdk.statemachine.Configuration
import com.velsavio.goliathandroidsdk.statemachine.MatchType
import com.velsavio.goliathandroidsdk.statemachine.StateMachine
import com.velsavio.goliathandroidsdk.statemachine.StateTransition

object StoppedState : StateHandler {

    /**
     * Cap on replayed commands. With 45 queued, the first 30 are replayed in order, the remaining
     * 15 are dropped by the clear, and the overflow is tracked with queue_size 45.
     */
    private const val MAX_COMMANDS_QUEUE_SIZE = 30

    override fun onEvent(name: String, payload: String, responseHandler: ResponseHandler, delegate: StateMachine.Delegate): StateTransition? {
        return StateHandler.StateHandlerDefaults.onEvent(this, name, payload, responseHandler, delegate)
    }

    override fun onMatchEnd(delegate: StateMachine.Delegate): StateTransition? {
        delegate.context.addCommand(CommandQueue.MatchEndCommand)
        return null
    }

    /**
     * Returns null and changes nothing when the delegate is null.
     */
    override fun onIgnored(delegate: StateMachine.Delegate?): StateTransition? {
        return delegate?.let { stateMachineDelegate ->
            stateMachineDelegate.context.run {
                refresh()
                if (isMatchActive) {
                    matchTimer?.let {
                        it.paused = false
                        // Sets startedAt to the current elapsedRealtime, which is monotonic and
                        // unaffected by wall-clock changes, as the point the unpaused timer
                        // resumes from.
                        it.startedAt = SystemClock.elapsedRealtime()
                    }
                }

                // Session handling applies only to Standard matches. An existing session is
                // restarted under Goliath.userId; otherwise the paused session timer is resumed
                // the same way as the match timer.
                if (stateMachineDelegate.matchType == MatchType.Standard) {
                    if (hasSession) restartSession(Goliath.userId)
                    else sessionTimer?.let {
                        it.paused = false
                        it.startedAt = SystemClock.elapsedRealtime()
                    }
                }

                StateTransition(ActiveState) {
                    // Replay at most MAX_COMMANDS_QUEUE_SIZE queued calls, then drop the whole queue
                    val commandQueueSize = commandQueue.commands.size
                    if (commandQueueSize > MAX_COMMANDS_QUEUE_SIZE) {
                        DatadogTracker.track(
                            "triggersqueue_limit_exceeded",
                            attributes = listOf(DatadogEvent.Attribute("queue_size", commandQueueSize.toString()))
                        )
                    }
                    // minOf keeps subList within bounds when fewer commands than the cap are
                    // queued; for example, 5 commands give subList(0, 5).
                    for (command in commandQueue.commands.subList(0, minOf(MAX_COMMANDS_QUEUE_SIZE, commandQueueSize))) {
                        when (command) {
                            is CommandQueue.SetupCommand -> Goliath.setup(command.configuration)
                            is CommandQueue.StartSessionCommand -> Goliath.startSession(command.userId, command.sessionId)
                            is CommandQueue.MatchStartCommand -> Goliath.onMatchStart()
                            is CommandQueue.MatchEndCommand -> Goliath.onMatchEnd()
                            is CommandQueue.EndSessionCommand -> Goliath.endSession()
                            is CommandQueue.ReplaceUserIdCommand -> Goliath.replacePendingUserId(command.userId)
                        }
                    }
                    commandQueue.commands.clear()
                    // onStartCallback runs only after the queue has been replayed and cleared.
                    Goliath.onStartCallback()
                }
            }
        }
    }

    override fun onStop(delegate: StateMachine.Delegate): StateTransition? {
        return StateHandler.StateHandlerDefaults.stop()
    }

    override fun onMatchStart(delegate: StateMachine.Delegate): StateTransition? {
        delegate.context.addCommand(CommandQueue.MatchStartCommand)
        return null
    }

    /**
     * A reset while stopped is queued as an end of session.
     */
    override fun onReset(delegate: StateMachine.Delegate): StateTransition? {
        delegate.context.addCommand(CommandQueue.EndSessionCommand)
        return null
    }

    override fun onUserIdChange(newUserId: String, delegate: StateMachine.Delegate): StateTransition? {
        delegate.context.addCommand(CommandQueue.ReplaceUserIdCommand(newUserId))
        return null
    }

    override fun onConfigure(configuration: Configuration, delegate: StateMachine.Delegate): StateTransition? {
        delegate.context.addCommand(CommandQueue.SetupCommand(configuration))
        return null
    }

    override fun onSessionStart(userId: String, sessionId: String, delegate: StateMachine.Delegate): StateTransition? {
        delegate.context.addCommand(CommandQueue.StartSessionCommand(userId, sessionId))
        return null
    }

}
