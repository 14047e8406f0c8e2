package com.velsavio.ulamandroidsdk.shared.logger

import android.util.Log

/**
 * The levels of the SDK's log, least important first, with their Android log priorities.
 */
enum class LogLevel(val priority: Int) {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    ERROR(Log.ERROR)
}
