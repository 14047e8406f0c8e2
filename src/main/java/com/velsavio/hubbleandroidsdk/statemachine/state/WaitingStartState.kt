/*
 * State used after setup, while the app is in the foreground and no session has started.
 * ReplacePendingUserIdAction sets the user id on the delegate's state handler at once, and going
 * to the background sends pending events. StartSessionAction is split over two steps: handleAction
 * records the user according to the configuration type, then onCleanUp reports init events and
 * fires Hubble.onStartCallback. Other actions, apart from the ignored SetupAction, go to
 * reportUnsupported.
 */
package com.velsavio.hubbleandroidsdk.statemachine.state

import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.statemachine.ConfigurationType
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

@Suppress("SpellCheckingInspection")
internal class WaitingStartState(delegate: StateMachine.Delegate) : ContextState(delegate) {

    override val stateName: String
        get() = "WaitingStart"

    override fun handleAction(action: StateMachineAction) {
        super.handleAction(action)

        when (action) {
            is SetupAction -> Unit

            is ReplacePendingUserIdAction -> {
                val newUserName = action.newUserId

                // The id is applied directly to the handler here, whereas WaitingStartPausedState
                // only queues a UserChangedEvent for the same action.
                context.stateHandler.setUserId(newUserName)
            }

            is StartSessionAction -> {
                val userId = action.userId
                // sessionId is used only by the Advanced branch below; the Standard branch passes
                // just the user id to the handler.
                val sessionId = action.sessionId

                val stateHandler = context.stateHandler

                // Standard routes the user through the state handler;
                // Advanced only sets the global Hubble ids and ignores the
                // handler.
                when (context.configurationType) {
                    ConfigurationType.Standard -> {
                        stateHandler.onUserChanged(userId)
                    }
                    ConfigurationType.Advanced -> {
                        Hubble.userId = userId
                        Hubble.sessionId = sessionId
                    }
                }
            }

            is AppGoingToBackgroundAction -> {
                context.stateHandler.sendPendingEvents()
            }

            is EndMatchAction,
            is EndSessionAction,
            is AppComingToForegroundAction,
            is RequestServerContentAction,
            is SendEventAction,
            is StartMatchAction -> reportUnsupported(action)
        }
    }

    /**
     * During clean-up, StartSessionAction is the only action with work to do; the other accepted
     * actions finish their work in handleAction.
     */
    override fun onCleanUp(action: StateMachineAction) {
        super.onCleanUp(action)

        when (action) {
            is ReplacePendingUserIdAction,
            is SetupAction,
            is AppGoingToBackgroundAction -> Unit

            is StartSessionAction -> {
                val stateHandler = context.stateHandler

                // Standard reports two init events through the session delegate before firing the
                // start callback, while Advanced fires only the callback.
                when (context.configurationType) {
                    ConfigurationType.Standard -> {
                        // Each safe call skips the report when there is no session, no session
                        // delegate or no callback set. Even then, onStartCallback still runs
                        // below.
                        stateHandler.session?.sessionDelegate?.reportInitEvent?.invoke()
                        stateHandler.session?.sessionDelegate?.reportClientInitEvent?.invoke()

                        Hubble.onStartCallback.invoke()
                    }
                    ConfigurationType.Advanced -> Hubble.onStartCallback.invoke()
                }
            }

            is EndMatchAction,
            is EndSessionAction,
            is AppComingToForegroundAction,
            is RequestServerContentAction,
            is SendEventAction,
            is StartMatchAction -> reportUnsupported(action)
        }
    }
}
