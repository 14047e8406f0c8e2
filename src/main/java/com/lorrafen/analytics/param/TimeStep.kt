/*
 * Rounding steps for time deltas: stepMs is the step length in milliseconds, and isFractional
 * selects one-decimal output, true only for the 0.1 s and 0.5 s steps.
 */
package com.lorrafen.analytics.param

internal enum class TimeStep(val isFractional: Boolean, val stepMs: Long) {
    STEP_1MS(isFractional = false, stepMs = 1),
    STEP_01S(isFractional = true, stepMs = 100),
    STEP_05S(isFractional = true, stepMs = 500),
    STEP_1S(isFractional = false, stepMs = 1000),
    STEP_5S(isFractional = false, stepMs = 1000 * 5),
    STEP_30S(isFractional = false, stepMs = 1000 * 30),
    STEP_1M(isFractional = false, stepMs = 1000 * 60),
    STEP_1H(isFractional = false, stepMs = 1000 * 60 * 60),
}
