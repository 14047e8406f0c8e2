package com.velsavio.crashlyticsandroidsdk.model

/**
 * The consent regime the game runs under. CrashlyticsWrapper takes it by the engine's ordinal, so
 * the order is the engine's; it is declared in the order ConsentModeMapper's `when` lists it.
 */
enum class ConsentType {
    NO_CONSENT_REGIME,
    OPT_IN_EEA,
    OPT_IN,
    OPT_OUT,
}
