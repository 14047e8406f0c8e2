/*
 * Handles state-machine requests while waiting for a session to begin; onSessionStart is the only
 * handler here that leads to ActiveState. Configure and user id changes are applied to the context
 * and return null. Reset, match start and match end move to IdleState, and stop moves to
 * ReadyState.
 */
package com.velsavio.goliathandroidsdk.statemachine.state

import com.velsavio.goliathandroidsdk.Goliath
import com.velsavio.goliathandroidsdk.event.response.ResponseHandler
import com.velsavio.goliathandroidsdk.statemachine.Configuration
import com.velsavio.goliathandroidsdk.statemachine.EmptyAction
import com.velsavio.goliathandroidsdk.statemachine.MatchType
import com.velsavio.goliathandroidsdk.statemachine.StateMachine
import com.velsavio.goliathandroidsdk.statemachine.StateTransition2

object StartingState : StateHandler {

    override fun onReset(delegate: StateMachine.Delegate): StateTransition2? {
        // Reset, match end and match start all go back to IdleState and leave the context
        // untouched.
        return StateTransition2(IdleState, EmptyAction)
    }

    override fun onMatchEnd(delegate: StateMachine.Delegate): StateTransition2? {
        return StateTransition2(IdleState, EmptyAction)
    }

    override fun onIgnored(delegate: StateMachine.Delegate?): StateTransition2? {
        return StateHandler.StateHandlerDefaults.ignored()
    }

    override fun onStop(delegate: StateMachine.Delegate): StateTransition2 {
        // Stop moves to ReadyState, not StoppedState, and does no timer or queue work.
        return StateTransition2(ReadyState, EmptyAction)
    }

    override fun onMatchStart(delegate: StateMachine.Delegate): StateTransition2? {
        return StateTransition2(IdleState, EmptyAction)
    }

    override fun onEvent(name: String, payload: String, responseHandler: ResponseHandler, delegate: StateMachine.Delegate): StateTransition2? {
        return StateHandler.StateHandlerDefaults.onEvent(this, name, payload, responseHandler, delegate)
    }

    override fun onUserIdChange(newUserId: String, delegate: StateMachine.Delegate): StateTransition2? {
        delegate.run {
            // In ConfiguredState and ConfiguringState a user id change is rejected as unsupported;
            // here it is applied and null is returned.
            context.updateUserId(newUserId)
        }
        return null
    }

    override fun onConfigure(configuration: Configuration, delegate: StateMachine.Delegate): StateTransition2? {
        delegate.run {
            // Configuration is applied without starting services.
            context.configure(configuration)
        }
        return null
    }

    override fun onSessionStart(userId: String, sessionId: String, delegate: StateMachine.Delegate): StateTransition2 {

        delegate.run {

            val instance = context

            return when (matchType) {

                MatchType.Standard -> {
                    // Standard starts the session right away, but the init reports and the start
                    // callback are placed in the transition's action rather than run here;
                    // ActiveState.onSessionStart runs the same reports before startSession.
                    instance.startSession(userId)
                    StateTransition2(ActiveState) {
                        instance.sessionTimer?.reporter?.reportInitEvent()
                        instance.sessionTimer?.reporter?.reportClientInitEvent()
                        Goliath.onStartCallback()
                    }
                }

                MatchType.Client -> {
                    // Client copies the caller's ids into the shared Goliath fields and starts no
                    // local session, so its action only fires the start callback.
                    Goliath.userId = userId
                    Goliath.sessionId = sessionId
                    StateTransition2(ActiveState) {
                        Goliath.onStartCallback()
                    }
                }
            }
        }
    }
}
