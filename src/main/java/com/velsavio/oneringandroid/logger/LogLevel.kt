package com.velsavio.oneringandroid.logger

import android.util.Log

/**
 * The levels a [Logger] writes at, lowest first, with the Android log priority of each.
 */
enum class LogLevel(val priority: Int) {
    INFO(Log.INFO),
    ERROR(Log.ERROR),
}
