/*
 * Handles state-machine requests in the configuring state. onConfigure does the main work: it
 * applies the configuration, starts services, tracks a tech_init event and moves to StartingState.
 * Reset, match start and match end move to IdleState, and stop moves to ConfiguredState. Event,
 * session start and ignored requests use the shared StateHandlerDefaults.
 */
package com.velsavio.goliathandroidsdk.statemachine.state

import com.velsavio.goliathandroidsdk.datadog.Datadog
import com.velsavio.goliathandroidsdk.event.response.ResponseHandler
import com.velsavio.goliathandroidsdk.statemachine.Configuration
import com.velsavio.goliathandroidsdk.statemachine.EmptyAction
import com.velsavio.goliathandroidsdk.statemachine.StateMachine
import com.velsavio.goliathandroidsdk.statemachine.StateTransition2

object ConfiguringState : StateHandler {

    override fun onReset(delegate: StateMachine.Delegate): StateTransition2? {
        // Reset, match end and match start return an IdleState transition and leave the context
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
        // Stopping here moves to ConfiguredState, so a later onConfigure there leads to ReadyState
        // rather than StartingState.
        return StateTransition2(ConfiguredState, EmptyAction)
    }

    override fun onMatchStart(delegate: StateMachine.Delegate): StateTransition2? {
        return StateTransition2(IdleState, EmptyAction)
    }

    override fun onUserIdChange(newUserId: String, delegate: StateMachine.Delegate): StateTransition2? {
        // A user id change before configuration is logged as unsupported by the shared handler,
        // under the name replacePendingUserId.
        return StateHandler.StateHandlerDefaults.unsupported(this, "replacePendingUserId")
    }

    override fun onEvent(name: String, payload: String, responseHandler: ResponseHandler, delegate: StateMachine.Delegate): StateTransition2? {
        return StateHandler.StateHandlerDefaults.onEvent(this, name, payload, responseHandler, delegate)
    }

    override fun onConfigure(configuration: Configuration, delegate: StateMachine.Delegate): StateTransition2 {
        delegate.context.run {
            // Services start only after the configuration has been applied, and tech_init is
            // tracked after both steps.
            configure(configuration)
            startServices()
            Datadog.track("tech_init", emptyList())
        }
        return StateTransition2(StartingState, EmptyAction)
    }

    override fun onSessionStart(userId: String, sessionId: String, delegate: StateMachine.Delegate): StateTransition2? {
        return StateHandler.StateHandlerDefaults.onSessionStart(userId, sessionId, delegate)
    }
}
