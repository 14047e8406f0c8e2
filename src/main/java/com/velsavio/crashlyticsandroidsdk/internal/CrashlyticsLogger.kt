/*
 * Holds one shared logger tagged "Crashlytics" at INFO level; logError writes errors through it,
 * passing className, which defaults to this object's name.
 */
package com.velsavio.crashlyticsandroidsdk.internal

import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.logger.Logger

object CrashlyticsLogger {
    internal val logger = Logger().apply {
        setDefaultTag("Crashlytics")
        setLogLevel(LogLevel.INFO)
    }

    fun logError(errMsg: String, className: String = CrashlyticsLogger::class.simpleName ?: ""){
        logger.error(errMsg, className)
    }
}
