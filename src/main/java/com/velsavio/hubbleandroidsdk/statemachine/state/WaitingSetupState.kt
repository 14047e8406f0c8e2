/*
 * State used while setup has not finished and the app is in the foreground. A SetupAction
 * configures the delegate's state handler, flushes its event queue and records a tech_init
 * counter, the same steps as WaitingSetupPausedState. Going to the background is accepted without
 * effect. Every other action, including coming to the foreground, goes to reportUnsupported in
 * both handleAction and onCleanUp. A no-argument constructor builds the state with no delegate.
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
internal class WaitingSetupState constructor(
        context: StateMachine.Delegate?
) : BaseState(context) {

    /**
     * With no delegate, every context?. call below is skipped, so a SetupAction configures
     * nothing and records no metric.
     */
    constructor() : this(context = null)

    override val stateName: String
        get() = "WaitingSetup"

    override fun handleAction(action: StateMachineAction) {
        super.handleAction(action)

        when (action) {
            is SetupAction -> {
                val configuration = action.configuration

                // Within apply, configure and flushEventQueue are called on the state handler in
                // that order, so the flush happens after the new configuration is in place.
                context?.stateHandler?.apply {
                    configure(configuration)
                    flushEventQueue()

                    // The counter is recorded at the hundred-percent sample rate, once for each
                    // SetupAction that reaches a non-null handler.
                    DatadogMetrics.recordCounter("tech_init", sampleRate = DatadogClient.SampleRate.HundredPercent)
                }
            }

            is AppGoingToBackgroundAction -> Unit

            is EndMatchAction,
            is EndSessionAction,
            is ReplacePendingUserIdAction,
            is AppComingToForegroundAction,
            is SendEventAction,
            is RequestServerContentAction,
            is StartMatchAction,
            is StartSessionAction -> reportUnsupported(action)
        }
    }

    /**
     * The BaseState clean-up runs first. SetupAction and the background move need nothing more
     * here, and the other actions are reported exactly as in handleAction.
     */
    override fun onCleanUp(action: StateMachineAction) {
        super.onCleanUp(action)

        when (action) {
            is SetupAction,
            is AppGoingToBackgroundAction -> Unit

            is EndMatchAction,
            is EndSessionAction,
            is ReplacePendingUserIdAction,
            is AppComingToForegroundAction,
            is SendEventAction,
            is RequestServerContentAction,
            is StartMatchAction,
            is StartSessionAction -> reportUnsupported(action)
        }
    }
}
