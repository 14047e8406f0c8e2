/*
 * State used while setup has not finished and the app is paused. A SetupAction is applied straight
 * to the delegate's state handler: the handler is configured, its event queue is flushed and an
 * init counter is recorded. Both handleAction and onCleanUp run the BaseState version first. Each
 * action is then either ignored (Unit) or passed to reportUnsupported. Unlike WaitingSetupState,
 * coming to the foreground is the ignored lifecycle action here, and going to the background is
 * reported as unsupported.
 */
package com.velsavio.hubbleandroidsdk.statemachine.state

import com.velsavio.hubbleandroidsdk.datadog.DatadogClient
import com.velsavio.hubbleandroidsdk.datadog.DatadogMetrics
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
internal class WaitingSetupPausedState(
        context: StateMachine.Delegate?
) : BaseState(context) {

    override val stateName: String
        get() = "WaitingSetupPaused"

    override fun handleAction(action: StateMachineAction) {
        super.handleAction(action)

        when (action) {
            is AppComingToForegroundAction -> Unit

            is SetupAction -> {
                val configuration = action.configuration

                // The context and its stateHandler can each be null; if either is, the whole block
                // is skipped, so nothing is configured, flushed or counted.
                context?.stateHandler?.apply {
                    // Inside apply, both calls go to the state handler itself. configure runs
                    // first, so the queue is flushed only after the handler holds the new
                    // configuration.
                    configure(configuration)
                    flushEventQueue()

                    // The counter sits inside the apply block, so it only increases when a state
                    // handler was actually reached and configured.
                    DatadogMetrics.recordCounter("tech_init", sampleRate = DatadogClient.SampleRate.HundredPercent)
                }
            }

            is EndMatchAction,
            is EndSessionAction,
            is AppGoingToBackgroundAction,
            is ReplacePendingUserIdAction,
            is RequestServerContentAction,
            is SendEventAction,
            is StartSessionAction,
            is StartMatchAction -> reportUnsupported(action)
        }
    }

    /**
     * SetupAction does nothing during clean-up, because its work happens only in handleAction. The
     * remaining actions are sorted exactly as in handleAction.
     */
    override fun onCleanUp(action: StateMachineAction) {
        super.onCleanUp(action)

        when (action) {
            is SetupAction,
            is AppComingToForegroundAction -> Unit

            is EndMatchAction,
            is EndSessionAction,
            is AppGoingToBackgroundAction,
            is ReplacePendingUserIdAction,
            is RequestServerContentAction,
            is SendEventAction,
            is StartSessionAction,
            is StartMatchAction -> reportUnsupported(action)
        }
    }
}
