package com.velsavio.crashlyticsandroidsdk.model

/**
 * How the game moved into or out of a state. CrashlyticsWrapper takes it by the engine's ordinal,
 * so the order is the engine's; it is declared in the order FirebaseReporter's `when` lists it.
 */
enum class StateTransition {
    Enter,
    Leave,
    EnterFromStack,
    LeaveToStack,
}
