package com.velsavio.ulamandroidsdk.event.reporter

import com.velsavio.ulamandroidsdk.shared.logger.LogLevel
import com.velsavio.ulamandroidsdk.utils.UlamLogger

/**
 * Where the SDK's events go, as JSON: the tracker's counters and the ad funnel's steps. The SDK
 * names no server for them, so its reporter writes each one to the SDK's log (debug level). Events
 * that come before [initialize] are dropped.
 */
internal object ReporterRegistry {
    const val MEDIATOR = "ulam"
    const val TECH_VERSION = "0.5.5"

    @Volatile
    private var started = false

    fun initialize() {
        started = true
    }

    fun report(event: String) {
        if (started) {
            UlamLogger.log(LogLevel.DEBUG, "Event - $event")
        }
    }
}
