package com.velsavio.crashlyticsandroidsdk.model

/**
 * The user's answer under the consent regime. CrashlyticsWrapper takes it by the engine's ordinal,
 * so the order is the engine's; it is declared in the order ConsentModeMapper's `when` lists it.
 */
enum class ConsentValue {
    MISSING,
    GIVEN,
    DENIED,
}
