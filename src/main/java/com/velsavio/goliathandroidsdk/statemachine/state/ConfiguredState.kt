/*
 * Handles state-machine requests for the configured state. onConfigure applies the configuration,
 * starts services, tracks a tech_init event and moves to ReadyState. Reset, match start and match
 * end all move to IdleState, and an ignored request moves back to ConfiguringState. Stop, event,
 * session start and user id requests go to the shared StateHandlerDefaults.
 */
package com.velsavio.goliathandroidsdk.statemachine.state

import com.velsavio.goliathandroidsdk.datadog.Datadog
import com.velsavio.goliathandroidsdk.event.response.ResponseHandler
import com.velsavio.goliathandroidsdk.statemachine.Configuration
import com.velsavio.goliathandroidsdk.statemachine.EmptyAction
import com.velsavio.goliathandroidsdk.statemachine.StateMachine
import com.velsavio.goliathandroidsdk.statemachine.StateTransition2

object ConfiguredState: StateHandler {

    override fun onReset(delegate: StateMachine.Delegate): StateTransition2? {
        // Reset, match end and match start all return the same IdleState transition and leave the
        // context untouched.
        return StateTransition2(IdleState, EmptyAction)
    }

    override fun onMatchEnd(delegate: StateMachine.Delegate): StateTransition2? {
        return StateTransition2(IdleState, EmptyAction)
    }

    override fun onIgnored(delegate: StateMachine.Delegate?): StateTransition2? {
        // Other states use the shared ignored default, but an ignored request here returns to
        // ConfiguringState.
        return StateTransition2(ConfiguringState, EmptyAction)
    }

    override fun onStop(delegate: StateMachine.Delegate): StateTransition2? {
        return StateHandler.StateHandlerDefaults.stop()
    }

    override fun onMatchStart(delegate: StateMachine.Delegate): StateTransition2? {
        return StateTransition2(IdleState, EmptyAction)
    }

    override fun onUserIdChange(newUserId: String, delegate: StateMachine.Delegate): StateTransition2? {
        return StateHandler.StateHandlerDefaults.unsupported(this, "replacePendingUserId")
    }

    override fun onEvent(name: String, payload: String, responseHandler: ResponseHandler, delegate: StateMachine.Delegate): StateTransition2? {
        return StateHandler.StateHandlerDefaults.onEvent(this, name, payload, responseHandler, delegate)
    }

    override fun onConfigure(configuration: Configuration, delegate: StateMachine.Delegate): StateTransition2? {
        // The order is configure, then startServices, then the tech_init event; the same sequence
        // in ConfiguringState leads to StartingState instead of ReadyState.
        delegate.context.run {
            configure(configuration)
            startServices()
            Datadog.track("tech_init", emptyList())
        }
        return StateTransition2(ReadyState, EmptyAction)
    }

    override fun onSessionStart(userId: String, sessionId: String, delegate: StateMachine.Delegate): StateTransition2? {
        return StateHandler.StateHandlerDefaults.onSessionStart(userId, sessionId, delegate)
    }
}
