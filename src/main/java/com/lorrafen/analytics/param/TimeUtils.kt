/*
 * Rounds millisecond durations to a TimeStep and formats them as text, integer steps through
 * getLongQuantizedTime and fractional ones through getFloatQuantizedTime.
 */
package com.lorrafen.analytics.param

import java.util.Locale
import kotlin.math.roundToLong

private fun getLongQuantizedTime(timeInMillis: Long, timeStep: TimeStep): Long {
    // Gives a step count in the step's own unit: 12400 ms is 12 for STEP_1S, and 2.48 rounds to 2,
    // times 5, for 10 with STEP_5S.
    val quantizedTime = (timeInMillis.toFloat() / timeStep.stepMs).roundToLong()
    return quantizedTime * when (timeStep) {
        TimeStep.STEP_5S -> 5L
        TimeStep.STEP_30S -> 30L
        else -> 1L
    }
}

private fun getFloatQuantizedTime(timeInMillis: Long, timeStep: TimeStep): Float {
    // Gives seconds: 1234 ms is 12 steps times 0.1 = 1.2 for STEP_01S, and 2.468 rounds to 2,
    // times 0.5 = 1.0, for STEP_05S.
    val quantizedTime = (timeInMillis.toFloat() / timeStep.stepMs).roundToLong()
    return quantizedTime * when (timeStep) {
        TimeStep.STEP_01S -> 0.1f
        TimeStep.STEP_05S -> 0.5f
        else -> 1.0f
    }
}

/**
 * Rounds the given time delta according to the specified [TimeStep].
 * @param startTimeMs - event start time in milliseconds;
 * @param endTimeMs - event finish time in milliseconds;
 * @param timeStep [TimeStep]
 * @return "[0]" for integer steps or "[0.0]" for fractional steps.
 */
internal fun getTimeDelta(startTimeMs: Long, endTimeMs: Long, timeStep: TimeStep): String {
    // A negative start, or an end not after the start, yields 0, so the delta is never negative.
    val totalTime = when {
        startTimeMs < 0 -> 0L
        startTimeMs >= endTimeMs -> 0L
        else -> endTimeMs - startTimeMs
    }
    return getTimeDelta(totalTime, timeStep)
}

/**
 * Rounds the given time delta according to the specified [TimeStep].
 * @param totalTime - time delta in milliseconds;
 * @param timeStep [TimeStep]
 * @return "[0]" for integer steps or "[0.0]" for fractional steps.
 */
internal fun getTimeDelta(totalTime: Long, timeStep: TimeStep): String {
    return if (timeStep.isFractional) {
        // Locale.US keeps a dot as the decimal separator, e.g. "1.2".
        String.format(Locale.US, "%.1f", getFloatQuantizedTime(totalTime, timeStep))
    } else {
        getLongQuantizedTime(totalTime, timeStep).toString()
    }
}
