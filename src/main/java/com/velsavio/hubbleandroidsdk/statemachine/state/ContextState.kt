package com.velsavio.hubbleandroidsdk.statemachine.state

import com.velsavio.hubbleandroidsdk.statemachine.StateMachine

/**
 * State that keeps the state machine delegate of the state it replaces.
 */
internal sealed class ContextState(final override val context: StateMachine.Delegate) :
    AbstractState(context) {
    /**
     * Copy constructor: a new state built from an old one reuses its delegate, so switching states
     * never loses the machine's context.
     */
    constructor(state: ContextState) : this(state.context)
}
