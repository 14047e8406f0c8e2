/*
 * Stateless helpers for a retry delay, an elapsed-time measure, and a shared separator constant.
 */
package com.velsavio.ulamandroidsdk.utils

import kotlin.math.pow

object AdapterUtils {
    const val SERVER_SIDE_SEPARATOR = "___SEP___"

    /**
     * Doubles per retry starting from 100, so 0 gives 100, 3 gives 800 and 5 gives 3200.
     */
    fun calculateExponentialBackoffDelay(numRetries: Int): Long {
        return (2.0.pow(numRetries) * 100).toLong()
    }

    /**
     * Fractional seconds from wall-clock time, so a start 1500 ms earlier gives 1.5.
     */
    fun timeIntervalInSeconds(startTimeInMillis: Long): Double {
        val currentTime = System.currentTimeMillis()
        return (currentTime - startTimeInMillis) / 1000.0
    }
}
