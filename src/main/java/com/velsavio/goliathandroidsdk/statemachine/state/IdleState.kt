/*
 * Answers every state-machine callback with a transition back to IdleState carrying EmptyAction,
 * so no input moves the machine out of this state. Most callbacks build that transition inline.
 * The event, session-start, ignored and stop callbacks go through
 * StateHandler.StateHandlerDefaults instead, and sending an event or changing the user id also
 * logs a warning.
 */
package com.velsavio.goliathandroidsdk.statemachine.state

import com.velsavio.goliathandroidsdk.event.response.ResponseHandler
import com.velsavio.goliathandroidsdk.statemachine.Configuration
import com.velsavio.goliathandroidsdk.statemachine.EmptyAction
import com.velsavio.goliathandroidsdk.statemachine.StateMachine
import com.velsavio.goliathandroidsdk.statemachine.StateTransition

object IdleState : StateHandler {

    /**
     * The configuration and delegate are not read, so configuring while idle just keeps the
     * machine in IdleState.
     */
    override fun onConfigure(configuration: Configuration, delegate: StateMachine.Delegate): StateTransition {
        return StateTransition(
            nextState = IdleState,
            action = EmptyAction
        )
    }

    override fun onEvent(name: String, payload: String, responseHandler: ResponseHandler, delegate: StateMachine.Delegate): StateTransition? {
        return StateHandler.StateHandlerDefaults.onEvent(this, name, payload, responseHandler, delegate)
    }

    /**
     * The warning names replacePendingUserId rather than this callback, and newUserId is
     * discarded.
     */
    override fun onUserIdChange(newUserId: String, delegate: StateMachine.Delegate): StateTransition? {
        return StateHandler.StateHandlerDefaults.unsupported(this, "replacePendingUserId")
    }

    override fun onReset(delegate: StateMachine.Delegate): StateTransition {
        return StateTransition(
            nextState = IdleState,
            action = EmptyAction
        )
    }

    /**
     * Starting a session does not leave idle, because the shared default ignores userId and
     * sessionId.
     */
    override fun onSessionStart(userId: String, sessionId: String, delegate: StateMachine.Delegate): StateTransition {
        return StateHandler.StateHandlerDefaults.onSessionStart(userId, sessionId, delegate)
    }

    override fun onMatchEnd(delegate: StateMachine.Delegate): StateTransition {
       return StateTransition(
            nextState = IdleState,
            action = EmptyAction
        )
    }

    /**
     * Accepts a null delegate because the shared default never reads it.
     */
    override fun onIgnored(delegate: StateMachine.Delegate?): StateTransition? {
        return StateHandler.StateHandlerDefaults.ignored()
    }

    override fun onStop(delegate: StateMachine.Delegate): StateTransition? {
        return StateHandler.StateHandlerDefaults.stop()
    }

    override fun onMatchStart(delegate: StateMachine.Delegate): StateTransition {
       return StateTransition(
            nextState = IdleState,
            action = EmptyAction
        )
    }

}
