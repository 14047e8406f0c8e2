/*
 * Handles each state-machine request while a session is active, working on the shared Goliath ids,
 * event queue and logger and on the match and session timers of the delegate's context. The
 * delegate's match type splits the work. Standard runs the session locally through startSession,
 * endSession and the session timer, while Client only copies the ids it is given. Match requests
 * start or end a match inside the session, and events are either sent at once or queued. onReset
 * and onStop return transitions, to StartingState and StoppedState, and every other handler except
 * onIgnored returns null.
 */
package com.velsavio.goliathandroidsdk.statemachine.state

import android.os.SystemClock
import com.velsavio.goliathandroidsdk.Goliath
import com.velsavio.goliathandroidsdk.event.EventContent
import com.velsavio.goliathandroidsdk.event.EventKey
import com.velsavio.goliathandroidsdk.event.response.ErrorResponse
import com.velsavio.goliathandroidsdk.event.response.ResponseHandler
import com.velsavio.goliathandroidsdk.logger.LogLevel
import com.velsavio.goliathandroidsdk.statemachine.Configuration
import com.velsavio.goliathandroidsdk.statemachine.EmptyAction
import com.velsavio.goliathandroidsdk.statemachine.MatchType
import com.velsavio.goliathandroidsdk.statemachine.StateMachine
import com.velsavio.goliathandroidsdk.statemachine.StateTransition2
import com.velsavio.goliathandroidsdk.utils.Assertions
import kotlinx.coroutines.launch

object ActiveState : StateHandler {

    override fun onReset(delegate: StateMachine.Delegate): StateTransition2? {

        delegate.run {
            // Only Standard ends a session here; in Client mode onSessionStart only set the ids,
            // so no local session exists to end.
            if (matchType == MatchType.Standard) context.endSession()
        }

        Goliath.userId = ""

        // With a session timer, its times are zeroed, its stopped flag is cleared and its
        // callbacks get an empty session id; Goliath.sessionId is blanked directly only when there
        // is no timer.
        delegate.context.sessionTimer?.let { timer ->
            timer.startedAt = 0
            timer.stoppedAt = 0
            timer.callbacks.setSessionId("")
            timer.stopped = false
        } ?: run {
            Goliath.sessionId = ""
        }

        // StartingState accepts the next onSessionStart and moves back to ActiveState, so a
        // session that was reset can be started again.
        return StateTransition2(StartingState, EmptyAction)
    }

    override fun onMatchEnd(delegate: StateMachine.Delegate): StateTransition2? {

        val instance = delegate.context

        when {
            // With no match ongoing, the match timer is left untouched and no transition is
            // returned.
            !instance.isMatchOngoing() -> {
                Goliath.logger.log(LogLevel.WARN, "Ignoring onMatchEnd request. Match has not been started.")
                return null
            }

            else -> {
                instance.endMatch()
                // After endMatch the timer is cleared for the next match, including matchEnded,
                // which onStop sets to true instead.
                instance.matchTimer?.run {
                    matchId = ""
                    matchStartTime = 0
                    matchEndTime = 0
                    matchEnded = false
                }
            }
        }

        return null
    }

    override fun onIgnored(delegate: StateMachine.Delegate?): StateTransition2? {
        return StateHandler.StateHandlerDefaults.ignored()
    }

    override fun onStop(delegate: StateMachine.Delegate): StateTransition2 {
        Goliath.onStopCallback()

        delegate.run {

            val instance = context

            // Both queue jobs are launched in the queue's scope and not awaited, so they run
            // alongside the rest of this stop.
            Goliath.eventQueue.run {
                scope.launch { processEventsJob() }
                scope.launch { flushEventsJob() }
            }

            if (instance.isMatchOngoing()) {
                // The end flag and end time are set before endMatch is called; elapsedRealtime
                // counts from boot, so this time only compares with other elapsedRealtime readings
                // such as matchStartTime.
                instance.matchTimer?.run {
                    matchEnded = true
                    matchEndTime = SystemClock.elapsedRealtime()
                }
                instance.endMatch()
            }

            // Only Standard stops the session timer and ends the session; Client leaves both
            // untouched.
            if (matchType == MatchType.Standard) {
                instance.sessionTimer?.run {
                    stopped = true
                    stoppedAt = SystemClock.elapsedRealtime()
                }
                instance.endSession()
            }
        }

        return StateTransition2(StoppedState, EmptyAction)
    }

    override fun onMatchStart(delegate: StateMachine.Delegate): StateTransition2? {

        val instance = delegate.context

        when {
            instance.isMatchOngoing() -> {
                Goliath.logger.log(LogLevel.WARN, "Ignoring onMatchStart request. Match is already ongoing.")
                return null
            }

            else -> instance.matchTimer?.run {
                // A new id and start time are set only when a match timer exists; without one, the
                // request changes nothing.
                matchId = idSource.getUniqueId()
                matchStartTime = SystemClock.elapsedRealtime()
            }

        }

        return null
    }

    override fun onUserIdChange(newUserId: String, delegate: StateMachine.Delegate): StateTransition2? {
        delegate.context.updateUserId(newUserId)
        return null
    }

    override fun onEvent(name: String, payload: String, responseHandler: ResponseHandler, delegate: StateMachine.Delegate): StateTransition2? {

        // The key captures the ids and keys at call time, so an id change made afterwards does not
        // affect this event.
        val eventKey = EventKey(
            Goliath.userId,
            Goliath.sessionId,
            Goliath.environmentProperties.hmacKey,
            Goliath.environmentProperties.apiKey
        )

        when {
            // An event is sent at once if the caller gave a response or failure callback or the
            // name is VIP; a non-VIP event with neither callback is only queued.
            responseHandler.onResponse != null || responseHandler.onFailure != null || Goliath.isEventVIP(name) -> {
                Goliath.eventQueue.run {
                    val event = EventContent(name, payload)
                    // Without a real user id the event can only be queued; the caller is told the id is pending
                    if (eventKey.userId == "_GOLIATH_LOCAL_PENDING_USERID_") {
                        enqueue(eventKey, event)
                        responseHandler.onResponse?.invoke(ErrorResponse(ErrorResponse.Reason.UserIdPending))
                    } else {
                        // The send is launched without waiting, and any timeout job is stored on
                        // the handler as timeoutJob.
                        scope.launch { sendEventJob(eventKey, responseHandler, event) }

                        if (responseHandler.requiresTimeout()) {
                            // requiresTimeout is expected to mean a timeout is set; if it is null
                            // anyway, no timeout job is started.
                            Assertions.assertTrue(responseHandler.timeout != null)
                            responseHandler.timeout?.let {
                                responseHandler.timeoutJob = scope.launch { responseTimeoutJob(responseHandler) }
                            }
                        }
                    }
                }
            }
            else -> Goliath.eventQueue.enqueue(eventKey, EventContent(name, payload))
        }

        return null
    }

    override fun onConfigure(configuration: Configuration, delegate: StateMachine.Delegate): StateTransition2? {
        delegate.run {
            // Configuration is applied in place here, with no startServices call and no
            // transition.
            context.configure(configuration)
        }
        return null
    }

    override fun onSessionStart(userId: String, sessionId: String, delegate: StateMachine.Delegate): StateTransition2? {

        delegate.run {

            val instance = context

            // Standard reports both init events before startSession and does not use the sessionId
            // argument; Client copies both ids and starts no local session.
            when (matchType) {
                MatchType.Standard -> {
                    instance.sessionTimer?.reporter?.reportInitEvent()
                    instance.sessionTimer?.reporter?.reportClientInitEvent()
                    instance.startSession(userId)
                }
                MatchType.Client -> {
                    Goliath.userId = userId
                    Goliath.sessionId = sessionId
                }
            }
        }

        return null
    }
}
