package com.velsavio.oneringandroid.logger

import android.util.Log

/**
 * Writes to the Android log under its default tag, each line led by the caller's tag; lines
 * below the log level are left out.
 */
class Logger {
    private var defaultTag = "OneRing"
    private var logLevel = LogLevel.INFO

    fun setDefaultTag(tag: String) {
        defaultTag = tag
    }

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    fun info(message: String, tag: String) = log(LogLevel.INFO, message, tag)

    fun error(message: String, tag: String) = log(LogLevel.ERROR, message, tag)

    private fun log(level: LogLevel, message: String, tag: String) {
        if (level >= logLevel) {
            Log.println(level.priority, defaultTag, "$tag:$message")
        }
    }
}
