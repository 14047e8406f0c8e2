package com.velsavio.ulamandroidsdk.utils

import android.util.Log
import com.velsavio.ulamandroidsdk.shared.logger.LogLevel

/**
 * The SDK's log (tag "Ulam"): messages below [logLevel] are left out.
 */
object UlamLogger {
    @Volatile
    var logLevel = LogLevel.ERROR

    fun log(level: LogLevel, message: String) {
        if (level >= logLevel) {
            Log.println(level.priority, "Ulam", message)
        }
    }

    /**
     * The app's package name; empty before the SDK has its context.
     */
    fun bundleId(): String = ContextHolder.context?.get()?.packageName ?: ""
}
