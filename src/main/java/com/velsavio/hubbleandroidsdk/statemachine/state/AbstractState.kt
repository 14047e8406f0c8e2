/*
 * Defines the common base of the state machine's states: each state has a name, which is also its
 * string form, and receives actions through handleAction and onCleanUp, whose base versions only
 * write debug log lines.
 */
package com.velsavio.hubbleandroidsdk.statemachine.state

import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.logger.LogLevel
import com.velsavio.hubbleandroidsdk.statemachine.StateMachine
import com.velsavio.hubbleandroidsdk.statemachine.StateMachineAction

internal sealed class AbstractState(open val context: StateMachine.Delegate?) {

    abstract val stateName: String

    /**
     * Final, so every state prints as its stateName in log messages.
     */
    final override fun toString() = stateName

    open fun handleAction(action: StateMachineAction) {
        Hubble.logger.log(LogLevel.DEBUG, "Performing action $action ($stateName).")
    }

    open fun onCleanUp(action: StateMachineAction) {
        Hubble.logger.log(LogLevel.DEBUG, "State clean-up after action $action ($stateName).")
    }

    // Logs an error for an action this state does not handle
    fun reportUnsupported(action: StateMachineAction) {
        Hubble.logger.log(LogLevel.ERROR, "action $action is not supported by $stateName")
    }
}
