package com.velsavio.hubbleandroidsdk.statemachine

/**
 * Standard: Hubble makes the session ids and reports sessions. Advanced: the game gives the
 * session ids.
 */
enum class ConfigurationType {
    Standard,
    Advanced
}

/**
 * Bulk sizes from 1 to 50 events are allowed.
 */
internal fun Int.coerceBulkSizeLimits(): Int = coerceIn(1, 50)
