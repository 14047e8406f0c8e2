/*
 * Defines the set of callbacks each state-machine state implements, one method per input, each
 * returning the transition to apply or null for none. StateHandlerDefaults gathers fallbacks that
 * states delegate to. All of them return a transition to IdleState with EmptyAction, and
 * unsupported also writes a warning through Goliath.logger naming the rejected call and the
 * calling state's class.
 */
package com.velsavio.goliathandroidsdk.statemachine.state

import com.velsavio.goliathandroidsdk.Goliath
import com.velsavio.goliathandroidsdk.event.response.ResponseHandler
import com.velsavio.goliathandroidsdk.logger.LogLevel
import com.velsavio.goliathandroidsdk.statemachine.Configuration
import com.velsavio.goliathandroidsdk.statemachine.EmptyAction
import com.velsavio.goliathandroidsdk.statemachine.StateMachine
import com.velsavio.goliathandroidsdk.statemachine.StateTransition

interface StateHandler {

    object StateHandlerDefaults {

        /**
         * ignored and stop build identical transitions to IdleState.
         */
        fun ignored(): StateTransition = StateTransition(
            nextState = IdleState,
            action = EmptyAction
        )

        fun stop(): StateTransition = StateTransition(
            nextState = IdleState,
            action = EmptyAction
        )

        /**
         * None of the parameters are read, so session start yields IdleState no matter which
         * handler calls it.
         */
        fun onSessionStart(userId: String, sessionId: String, delegate: StateMachine.Delegate): StateTransition {
            return StateTransition(
                nextState = IdleState,
                action = EmptyAction
            )
        }

        fun onEvent(handler: StateHandler, name: String, payload: String, responseHandler: ResponseHandler, delegate: StateMachine.Delegate): StateTransition? {
            return unsupported(handler, "sendEvent")
        }

        /**
         * Logs at WARN and falls back to IdleState. For IdleState asked to send an event, the
         * message reads "sendEvent() cannot be called in IdleState".
         */
        fun unsupported(handler: StateHandler, function: String): StateTransition {
            Goliath.logger.log(LogLevel.WARN, "$function() cannot be called in ${handler::class.java.simpleName}")
            return StateTransition(
                nextState = IdleState,
                action = EmptyAction
            )
        }
    }

    /**
     * @return a state transition, or null if there is none.
     */
    fun onConfigure(configuration: Configuration, delegate: StateMachine.Delegate): StateTransition?

    fun onEvent(name: String, payload: String, responseHandler: ResponseHandler, delegate: StateMachine.Delegate): StateTransition?

    fun onReset(delegate: StateMachine.Delegate): StateTransition?

    fun onUserIdChange(newUserId: String, delegate: StateMachine.Delegate): StateTransition?

    fun onSessionStart(userId: String, sessionId: String, delegate: StateMachine.Delegate): StateTransition?
    fun onMatchEnd(delegate: StateMachine.Delegate): StateTransition?
    fun onIgnored(delegate: StateMachine.Delegate?): StateTransition?
    fun onStop(delegate: StateMachine.Delegate): StateTransition?
    fun onMatchStart(delegate: StateMachine.Delegate): StateTransition?
}
