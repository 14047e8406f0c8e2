package com.velsavio.hubbleandroidsdk.time

/**
 * Wall-clock time in milliseconds, as the event ages are measured.
 */
internal object TimeSource {
    fun now(): Long = System.currentTimeMillis()
}
