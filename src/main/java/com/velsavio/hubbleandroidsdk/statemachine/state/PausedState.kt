/*
 * Handles state machine actions while the app is in the background. Instead of running them, most
 * actions are turned into event triggers added to the shared state handler. When the app returns
 * to the foreground, handleAction flushes the event queue and resets match and session timing.
 * onCleanUp for that same action then processes the stored triggers and calls Hubble's start
 * callback. Background, server content and send-event actions are only logged as unsupported.
 */
package com.velsavio.hubbleandroidsdk.statemachine.state

import android.os.SystemClock
import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.businesslayer.EventQueue.ConfigurationEvent
import com.velsavio.hubbleandroidsdk.businesslayer.EventQueue.FlushEvent
import com.velsavio.hubbleandroidsdk.businesslayer.EventQueue.StartEvent
import com.velsavio.hubbleandroidsdk.businesslayer.EventQueue.StopEvent
import com.velsavio.hubbleandroidsdk.businesslayer.EventQueue.UserChangedEvent
import com.velsavio.hubbleandroidsdk.businesslayer.EventQueue.UserSessionEvent
import com.velsavio.hubbleandroidsdk.statemachine.ConfigurationType
import com.velsavio.hubbleandroidsdk.statemachine.StateMachineAction

/**
 * State while the app is in the background; most actions are stored as triggers.
 */
internal class PausedState(state: ContextState) : ContextState(state) {

    override val stateName: String = "Paused"

    override fun handleAction(action: StateMachineAction) {
        // The base call writes the debug line before the action is dispatched.
        super.handleAction(action)
        when (action) {
            is StateMachineAction.SetupAction -> context.stateHandler.addTrigger(
                ConfigurationEvent(
                    action.configuration
                )
            )

            is StateMachineAction.StartSessionAction -> context.stateHandler.addTrigger(
                UserSessionEvent(
                    action.userId, ""
                )
            )

            is StateMachineAction.EndSessionAction -> context.stateHandler.addTrigger(
                FlushEvent
            )

            is StateMachineAction.StartMatchAction -> context.stateHandler.addTrigger(
                StopEvent
            )

            is StateMachineAction.EndMatchAction -> context.stateHandler.addTrigger(
                StartEvent
            )

            is StateMachineAction.AppComingToForegroundAction -> {
                // The event queue is flushed first; match and session timing are updated
                // afterwards.
                with(context.stateHandler) {
                    flushEventQueue()
                    if (hasActiveMatch()) {
                        // An ongoing match is set inactive and its start time is reset to the
                        // current elapsed realtime, so match timing restarts from the return to
                        // the foreground; with no match session the block does nothing.
                        matchSession?.apply {
                            active = false
                            startTimeMillis = SystemClock.elapsedRealtime()
                        }
                    }

                    // Session handling on return applies only to the Standard configuration;
                    // Advanced leaves the session untouched.
                    if (context.configurationType == ConfigurationType.Standard) {
                        // If the background session has expired, onUserChanged is called with the
                        // current Hubble.userId, starting over for the same user; otherwise the
                        // existing session leaves background mode with a fresh start time.
                        if (isBackgroundSessionExpired()) {
                            onUserChanged(Hubble.userId)
                        } else {
                            session?.apply {
                                inBackground = false
                                startTimeMillis = SystemClock.elapsedRealtime()
                            }
                        }
                    }
                }
            }

            is StateMachineAction.ReplacePendingUserIdAction -> context.stateHandler.addTrigger(
                UserChangedEvent(action.newUserId)
            )

            is StateMachineAction.AppGoingToBackgroundAction,
            is StateMachineAction.RequestServerContentAction,
            is StateMachineAction.SendEventAction,
            -> reportUnsupported(action)
        }
    }

    /**
     * Only the foreground action needs work here; the other supported actions are no-ops, and the
     * three unsupported ones are logged as errors again.
     */
    override fun onCleanUp(action: StateMachineAction) {
        super.onCleanUp(action)
        when (action) {
            is StateMachineAction.AppComingToForegroundAction -> {
                // Triggers stored while paused are processed only here, not in handleAction, and
                // the start callback fires after them.
                context.stateHandler.processTriggers()
                Hubble.onStartCallback()
            }

            is StateMachineAction.StartMatchAction,
            is StateMachineAction.EndMatchAction,
            is StateMachineAction.EndSessionAction,
            is StateMachineAction.ReplacePendingUserIdAction,
            is StateMachineAction.SetupAction,
            is StateMachineAction.StartSessionAction,
            -> Unit

            // unsupported actions
            is StateMachineAction.AppGoingToBackgroundAction,
            is StateMachineAction.RequestServerContentAction,
            is StateMachineAction.SendEventAction,
            -> reportUnsupported(action)
        }
    }
}
