/*
 * Decides whether a state machine action may run in the current state, as a fixed table of two
 * nested when expressions: first on the state, then on the action. The check is pure: it reads
 * nothing but its two arguments and changes no state, so callers can run it before every action
 * and decide for themselves what to do with a rejected one. Setup is allowed in every state.
 * Sending events and requesting server content are allowed only in ReadyState. Going to background
 * is allowed only in the three non-paused states, and coming to foreground only in the three
 * paused ones.
 */
package com.velsavio.hubbleandroidsdk.statemachine

import com.velsavio.hubbleandroidsdk.statemachine.state.AbstractState
import com.velsavio.hubbleandroidsdk.statemachine.state.PausedState
import com.velsavio.hubbleandroidsdk.statemachine.state.ReadyState
import com.velsavio.hubbleandroidsdk.statemachine.state.WaitingSetupPausedState
import com.velsavio.hubbleandroidsdk.statemachine.state.WaitingSetupState
import com.velsavio.hubbleandroidsdk.statemachine.state.WaitingStartPausedState
import com.velsavio.hubbleandroidsdk.statemachine.state.WaitingStartState

/**
 * StateTransitionValidator is responsible for determining if a [StateMachineAction]
 * should be allowed from a given [currentState]
 */
internal class StateTransitionValidator {

    /**
     * Returns true when the action fits the state. For example, PausedState with SendEventAction
     * gives false, and WaitingStartPausedState with StartSessionAction gives true. Session and
     * match actions (StartMatch, EndMatch, EndSession) pass only in ReadyState and PausedState.
     * StartSession and ReplacePendingUserId also pass in the two WaitingStart states, but not
     * while waiting for setup.
     */
    fun isActionAllowed(currentState: AbstractState, action: StateMachineAction): Boolean {
        // Neither level has an else branch, so the compiler must see every case covered. A new
        // action type, or a new state type, will not compile until each affected branch lists it
        // explicitly as true or false.
        return when (currentState) {

            is ReadyState -> when (action) {
                is StateMachineAction.StartMatchAction,
                is StateMachineAction.EndMatchAction,
                is StateMachineAction.SendEventAction,
                is StateMachineAction.RequestServerContentAction,
                is StateMachineAction.EndSessionAction,
                is StateMachineAction.ReplacePendingUserIdAction,
                is StateMachineAction.AppGoingToBackgroundAction,
                is StateMachineAction.StartSessionAction,
                is StateMachineAction.SetupAction -> true
                // This compares by equality with the singleton object rather than using an is
                // check; for an object both match exactly the same value. ReadyState rejects only
                // this action, since the app is already in the foreground.
                StateMachineAction.AppComingToForegroundAction -> false
            }

            is PausedState -> when (action) {
                is StateMachineAction.StartMatchAction,
                is StateMachineAction.EndMatchAction,
                is StateMachineAction.EndSessionAction,
                is StateMachineAction.ReplacePendingUserIdAction,
                is StateMachineAction.SetupAction,
                is StateMachineAction.StartSessionAction,
                is StateMachineAction.AppComingToForegroundAction -> true
                is StateMachineAction.AppGoingToBackgroundAction,
                is StateMachineAction.RequestServerContentAction,
                is StateMachineAction.SendEventAction -> false
            }

            is WaitingSetupState -> when (action) {
                is StateMachineAction.SetupAction,
                is StateMachineAction.AppGoingToBackgroundAction -> true
                is StateMachineAction.EndMatchAction,
                is StateMachineAction.EndSessionAction,
                is StateMachineAction.ReplacePendingUserIdAction,
                is StateMachineAction.AppComingToForegroundAction,
                is StateMachineAction.SendEventAction,
                is StateMachineAction.RequestServerContentAction,
                is StateMachineAction.StartMatchAction,
                is StateMachineAction.StartSessionAction -> false
            }

            is WaitingStartState -> when (action) {
                is StateMachineAction.SetupAction,
                is StateMachineAction.StartSessionAction,
                is StateMachineAction.ReplacePendingUserIdAction,
                is StateMachineAction.AppGoingToBackgroundAction -> true
                is StateMachineAction.EndMatchAction,
                is StateMachineAction.EndSessionAction,
                is StateMachineAction.AppComingToForegroundAction,
                is StateMachineAction.SendEventAction,
                is StateMachineAction.RequestServerContentAction,
                is StateMachineAction.StartMatchAction -> false
            }

            is WaitingSetupPausedState -> when (action) {
                is StateMachineAction.AppComingToForegroundAction,
                is StateMachineAction.SetupAction -> true
                is StateMachineAction.EndMatchAction,
                is StateMachineAction.EndSessionAction,
                is StateMachineAction.AppGoingToBackgroundAction,
                is StateMachineAction.ReplacePendingUserIdAction,
                is StateMachineAction.SendEventAction,
                is StateMachineAction.RequestServerContentAction,
                is StateMachineAction.StartSessionAction,
                is StateMachineAction.StartMatchAction -> false
            }

            is WaitingStartPausedState -> when (action) {
                is StateMachineAction.SetupAction,
                is StateMachineAction.ReplacePendingUserIdAction,
                is StateMachineAction.AppComingToForegroundAction,
                is StateMachineAction.StartSessionAction -> true
                is StateMachineAction.EndMatchAction,
                is StateMachineAction.EndSessionAction,
                is StateMachineAction.AppGoingToBackgroundAction,
                is StateMachineAction.SendEventAction,
                is StateMachineAction.RequestServerContentAction,
                is StateMachineAction.StartMatchAction -> false
            }

        }
    }
}
