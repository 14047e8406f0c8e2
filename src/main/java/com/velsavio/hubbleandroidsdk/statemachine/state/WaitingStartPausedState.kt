/*
 * State used after setup, while no session has started and the app is paused. SetupAction,
 * ReplacePendingUserIdAction and StartSessionAction are not applied at once; each is wrapped in an
 * EventQueue event and stored on the delegate's state handler through addTrigger. Coming back to
 * the foreground flushes the handler's event queue, and the clean-up for going to the background
 * calls processTriggers. The delegate is non-null, so context is used without safe calls.
 */
package com.velsavio.hubbleandroidsdk.statemachine.state

import com.velsavio.hubbleandroidsdk.businesslayer.EventQueue.ConfigurationEvent
import com.velsavio.hubbleandroidsdk.businesslayer.EventQueue.UserChangedEvent
import com.velsavio.hubbleandroidsdk.businesslayer.EventQueue.UserSessionEvent
import com.velsavio.hubbleandroidsdk.statemachine.StateMachine
import com.velsavio.hubbleandroidsdk.statemachine.StateMachineAction
import com.velsavio.hubbleandroidsdk.statemachine.StateMachineAction.AppComingToForegroundAction
import com.velsavio.hubbleandroidsdk.statemachine.StateMachineAction.AppGoingToBackgroundAction
import com.velsavio.hubbleandroidsdk.statemachine.StateMachineAction.EndMatchAction
import com.velsavio.hubbleandroidsdk.statemachine.StateMachineAction.EndSessionAction
import com.velsavio.hubbleandroidsdk.statemachine.StateMachineAction.ReplacePendingUserIdAction
import com.velsavio.hubbleandroidsdk.statemachine.StateMachineAction.RequestServerContentAction
import com.velsavio.hubbleandroidsdk.statemachine.StateMachineAction.SendEventAction
import com.velsavio.hubbleandroidsdk.statemachine.StateMachineAction.SetupAction
import com.velsavio.hubbleandroidsdk.statemachine.StateMachineAction.StartMatchAction
import com.velsavio.hubbleandroidsdk.statemachine.StateMachineAction.StartSessionAction

internal class WaitingStartPausedState(delegate: StateMachine.Delegate): ContextState(delegate) {

    override val stateName: String
        get() = "WaitingStartPaused"

    override fun handleAction(action: StateMachineAction) {
        super.handleAction(action)

        when (action) {
            is SetupAction -> {
                val configuration = action.configuration
                val stateHandler = context.stateHandler
                // The configuration is only stored as a ConfigurationEvent trigger, so the handler
                // is not configured directly in this state.
                stateHandler.addTrigger(ConfigurationEvent(configuration))
            }

            is ReplacePendingUserIdAction -> {
                val newUserName = action.newUserId
                val stateHandler = context.stateHandler
                // The new id is stored as a UserChangedEvent trigger instead of being passed to
                // setUserId, which is what WaitingStartState does for the same action.
                stateHandler.addTrigger(UserChangedEvent(newUserName))
            }

            is StartSessionAction -> {
                val userId = action.userId
                val sessionId = action.sessionId

                val stateHandler = context.stateHandler
                // Both ids go into a single UserSessionEvent, so the user and the session stay
                // paired inside one trigger.
                stateHandler.addTrigger(UserSessionEvent(userId, sessionId))
            }

            is AppComingToForegroundAction -> {
                context.stateHandler.flushEventQueue()
            }

            is EndMatchAction,
            is EndSessionAction,
            is AppGoingToBackgroundAction,
            is RequestServerContentAction,
            is SendEventAction,
            is StartMatchAction -> reportUnsupported(action)
        }
    }

    override fun onCleanUp(action: StateMachineAction) {
        super.onCleanUp(action)

        // During clean-up, AppGoingToBackgroundAction is the only action that does work: it calls
        // processTriggers on the state handler, while handleAction reports that same action as
        // unsupported. The three queued actions and the foreground action need no clean-up.
        when (action) {
            is SetupAction,
            is ReplacePendingUserIdAction,
            is AppComingToForegroundAction,
            is StartSessionAction -> Unit

            is AppGoingToBackgroundAction -> context.stateHandler.processTriggers()

            is EndMatchAction,
            is EndSessionAction,
            is RequestServerContentAction,
            is SendEventAction,
            is StartMatchAction -> reportUnsupported(action)
        }
    }
}
