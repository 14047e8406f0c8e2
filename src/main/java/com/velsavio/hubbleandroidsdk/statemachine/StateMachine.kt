/*
 * StateMachine checks every action with the StateTransitionValidator, lets the current state
 * handle an allowed action, and then chooses the next state from the pair of action and current
 * state. The six state types pair up into active and paused twins: background and foreground
 * actions switch between the twins. Setup moves a waiting-for-setup state to waiting-for-start,
 * starting a session moves waiting-for-start to ready or paused, and ending a session moves ready
 * back to waiting-for-start. Every other action leaves the state as it is. When the state changes,
 * the old state gets onCleanUp with the triggering action.
 */
package com.velsavio.hubbleandroidsdk.statemachine

import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.event.response.ResponseCallbacks
import com.velsavio.hubbleandroidsdk.http.SchemaMetadata
import com.velsavio.hubbleandroidsdk.logger.LogLevel
import com.velsavio.hubbleandroidsdk.statemachine.state.AbstractState
import com.velsavio.hubbleandroidsdk.statemachine.state.PausedState
import com.velsavio.hubbleandroidsdk.statemachine.state.ReadyState
import com.velsavio.hubbleandroidsdk.statemachine.state.WaitingSetupPausedState
import com.velsavio.hubbleandroidsdk.statemachine.state.WaitingSetupState
import com.velsavio.hubbleandroidsdk.statemachine.state.WaitingStartPausedState
import com.velsavio.hubbleandroidsdk.statemachine.state.WaitingStartState

/**
 * StateMachine holds the current state and processes actions that change it.
 */
internal class StateMachine(
    private val flowManager: StateTransitionValidator
) {

    // Sets initial state to WaitingSetup
    internal var currentState: AbstractState = WaitingSetupState()

    /**
     * The property already starts as WaitingSetupState; this call swaps in a fresh one and logs
     * the entry.
     */
    init {
        setState(WaitingSetupState())
    }

    /**
     * This is the context type that the setup transitions cast to; it pairs the configuration type
     * with the dispatcher.
     */
    internal class Delegate(
        val configurationType: ConfigurationType,
        val stateHandler: HubbleDispatcher
    )

    /**
     * Provides a method for submitting events through the state machine.
     *
     * @param payload The event object to send
     * @param schemaMetadata The schema metadata for the event.
     * @param responseCallbacks Response Handler
     */
    fun submitPayload(
        payload: String,
        schemaMetadata: SchemaMetadata,
        responseCallbacks: ResponseCallbacks
    ) {
        /**
         * The payload is wrapped as an action so that it goes through the same validation and
         * handling as every other action.
         */
        val underlyingAction = StateMachineAction.SendEventAction(
            payload,
            schemaMetadata,
            responseCallbacks
        )
        handleAction(underlyingAction)
    }

    /**
     * Used to set the state of event sender.
     */
    fun setState(newState: AbstractState) {
        // Unlike handleAction, this assigns the state directly: no validation is done and the
        // previous state's onCleanUp is not called.
        currentState = newState
        Hubble.logger.log(LogLevel.DEBUG, "Entered State: $currentState.")
    }

    /**
     * Synchronized on this instance, so concurrent actions are validated, handled and transitioned
     * one at a time.
     */
    @Synchronized
    internal fun handleAction(action: StateMachineAction) {

        val isActionAllowed = flowManager.isActionAllowed(currentState, action)

        // A rejected action is only logged; no handler, transition or cleanup runs.
        if (!isActionAllowed) {
            Hubble.logger.log(LogLevel.ERROR, "Method $action is not available")
            return
        }
        // The handler runs in the state that was current before the transition is chosen.
        currentState.handleAction(action)

        val originalState = currentState

        val nextState: AbstractState = when (action) {
            is StateMachineAction.SetupAction -> {
                when (originalState) {
                    is WaitingSetupState -> {
                        // The context must be a Delegate; any other type makes this cast throw
                        // ClassCastException.
                        WaitingStartState(originalState.context as Delegate)
                    }
                    is WaitingSetupPausedState -> {
                        WaitingStartPausedState(originalState.context as Delegate)
                    }

                    is PausedState,
                    is ReadyState,
                    is WaitingStartState,
                    is WaitingStartPausedState -> {
                        // Setup in any later state keeps the same instance, so no cleanup follows.
                        originalState
                    }
                }
            }

            is StateMachineAction.AppGoingToBackgroundAction -> {
                when (originalState) {
                    is WaitingSetupState -> {
                        WaitingSetupPausedState(originalState.context)
                    }

                    is WaitingStartState -> {
                        WaitingStartPausedState(originalState.context)
                    }

                    is ReadyState -> {
                        // Ready and paused states are built from each other, while the waiting
                        // states pass on only their context.
                        PausedState(originalState)
                    }
                    is WaitingSetupPausedState,
                    is WaitingStartPausedState,
                    is PausedState -> {
                        originalState
                    }
                }
            }

            is StateMachineAction.AppComingToForegroundAction -> {
                when (originalState) {
                    is WaitingSetupPausedState -> {
                        WaitingSetupState(originalState.context)
                    }
                    is WaitingStartPausedState -> {
                        WaitingStartState(originalState.context)
                    }
                    is PausedState -> {
                        ReadyState(originalState)
                    }
                    is ReadyState,
                    is WaitingStartState,
                    is WaitingSetupState -> {
                        originalState
                    }
                }
            }

            is StateMachineAction.StartSessionAction -> {
                when (originalState) {
                    is WaitingStartState -> {
                        ReadyState(originalState)
                    }
                    is WaitingStartPausedState -> {
                        // Starting a session while in background goes straight to the paused twin
                        // of the ready state.
                        PausedState(originalState)
                    }
                    is PausedState,
                    is ReadyState,
                    is WaitingSetupState,
                    is WaitingSetupPausedState -> {
                        originalState
                    }
                }
            }

            is StateMachineAction.EndSessionAction -> {
                when (originalState) {
                    is ReadyState -> {
                        // Only ReadyState returns to waiting-for-start; ending a session while
                        // paused leaves PausedState unchanged.
                        WaitingStartState(originalState.context)
                    }
                    is PausedState,
                    is WaitingStartState,
                    is WaitingStartPausedState,
                    is WaitingSetupState,
                    is WaitingSetupPausedState -> {
                        originalState
                    }
                }
            }

            is StateMachineAction.StartMatchAction,
            is StateMachineAction.EndMatchAction,
            is StateMachineAction.SendEventAction,
            is StateMachineAction.ReplacePendingUserIdAction,
            is StateMachineAction.RequestServerContentAction -> {
                // These actions act only through the current state's handler and never change the
                // state.
                originalState
            }
        }
        currentState = nextState
        // Branches that return originalState itself skip both the cleanup and the log.
        if (originalState != nextState) {
            // Cleanup runs after currentState already points to the new state, and it receives the
            // action that caused the change.
            originalState.onCleanUp(action)
            Hubble.logger.log(LogLevel.DEBUG, "Entered State: $currentState.")
        }
    }
}
