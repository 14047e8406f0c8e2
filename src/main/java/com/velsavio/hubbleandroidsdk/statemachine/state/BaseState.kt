/*
 * Sealed state base that hands a possibly null delegate to AbstractState.
 */
package com.velsavio.hubbleandroidsdk.statemachine.state

import com.velsavio.hubbleandroidsdk.statemachine.StateMachine

internal sealed class BaseState(context: StateMachine.Delegate?) :
    AbstractState(context)
