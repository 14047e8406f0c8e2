/*
 * Filters messages by severity and sends them to Android logcat, to an optional callback, or to
 * both.
 */
package com.velsavio.hubbleandroidsdk.logger

import android.util.Log

internal class Logger {
    var onLog: (((LogLevel, String) -> Unit))? = null
    var currentLogLevel: LogLevel = LogLevel.ERROR
    var internalLoggerIsEnabled: Boolean = true

    /**
     * A level passes when at least one output exists, it isn't NONE, and its number reaches the
     * threshold. With the default ERROR(6), WARN(5) is dropped and ERROR is kept.
     */
    fun isLogEnabled(level: LogLevel): Boolean {
        return (internalLoggerIsEnabled || onLog != null)
                && level.level != LogLevel.NONE.level
                && level.level >= currentLogLevel.level
    }

    fun log(level: LogLevel, message: String, tag: String = "Hubble") {
        if (isLogEnabled(level)) {
            if (internalLoggerIsEnabled) {
                when (level) {
                    LogLevel.ERROR -> Log.e(tag, message)
                    LogLevel.WARN -> Log.w(tag, message)
                    LogLevel.INFO -> Log.i(tag, message)
                    LogLevel.DEBUG -> Log.d(tag, message)
                    LogLevel.VERBOSE -> Log.v(tag, message)
                    LogLevel.NONE -> {
                        // Do nothing
                    }
                }
            }
            // The callback still fires when logcat output is turned off.
            if (level != LogLevel.NONE) onLog?.invoke(level, message)
        }
    }

    /**
     * Restores the default level and logcat output but leaves onLog set.
     */
    internal fun reset(){
        currentLogLevel = LogLevel.ERROR
        internalLoggerIsEnabled = true
    }
}
