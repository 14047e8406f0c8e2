/*
 * Routes log messages through a java.util.logging Logger into Android's Log output. Construction
 * sets up the named logger so that it skips parent handlers and passes every level. It then
 * attaches one inner LogHandler whose level starts at OFF, so nothing prints until setLogLevel
 * raises it. The inline helpers evaluate the message lambda only while isEnabled is true.
 * LogHandler.publish then filters by its own level, maps the record level to an Android priority
 * through LEVEL_TO_LOG, appends any stack trace and prints under tag.
 */
package com.lorrafen.log

import android.util.Log
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogManager
import java.util.logging.LogRecord
import java.util.logging.Logger

/**
 * Base log class
 */
abstract class BaseLog(
    /**
     * Log tag
     */
    val tag: String,
    /**
     * Logger namespace
     */
    loggerNamespace: String
) {
    /**
     * Instance of [Logger] class, which is associated with the namespace passed in constructor
     */
    val logger: Logger = Logger.getLogger(loggerNamespace)

    private val logHandler: LogHandler = LogHandler()

    /**
     * Is logs enabled
     */
    var isEnabled: Boolean = true

    init {
        // Keeps records from also reaching parent loggers' handlers, so logHandler is the only
        // output.
        logger.useParentHandlers = false
        // The logger lets every level through, and filtering is left to logHandler's level.
        logger.level = Level.ALL
        logHandler.level = Level.OFF

        LogManager.getLogManager().addLogger(logger)
        addHandler(logger, logHandler)
    }

    /**
     * Sets custom log level
     */
    open fun setLogLevel(level: Level) {
        logHandler.level = level
        // Level.OFF disables the inline helpers, so message lambdas are not evaluated at all.
        isEnabled = level != Level.OFF
    }

    /**
     * Check that current log level is equal or greater than [level]
     */
    fun isLoggable(level: Level): Boolean {
        // Compares the numeric values: with the handler at INFO (800), WARNING (900) passes and
        // FINE (500) does not, and at OFF (Integer.MAX_VALUE) nothing passes.
        return logHandler.level.intValue() <= level.intValue()
    }

    /**
     * Sends log with a custom [level]
     */
    inline fun log(level: Level, messageProvider: () -> String) {
        // Returning before messageProvider() runs means the message string is never built while
        // logging is off.
        if (!isEnabled) return
        logger.log(level, messageProvider())
    }

    /**
     * Sends log with a [level] and a [throwable]
     */
    inline fun log(level: Level, messageProvider: () -> String, throwable: Throwable) {
        if (!isEnabled) return
        logger.log(level, messageProvider(), throwable)
    }

    /**
     * Sends verbose [message]
     */
    inline fun v(messageProvider: () -> String) = log(Level.FINE, messageProvider)

    /**
     * Sends debug [message]
     */
    inline fun d(messageProvider: () -> String) = log(Level.CONFIG, messageProvider)

    /**
     * Sends info log [message]
     */
    inline fun i(messageProvider: () -> String) = log(Level.INFO, messageProvider)

    /**
     * Sends warning log [message]
     */
    inline fun w(messageProvider: () -> String) = log(Level.WARNING, messageProvider)

    /**
     * Sends error log with warning level, [message] & [throwable]
     */
    inline fun w(throwable: Throwable, messageProvider: () -> String) =
        log(Level.WARNING, messageProvider, throwable)

    /**
     * Sends [message] with the level that its name gives
     */
    inline fun fine(messageProvider: () -> String) = log(Level.FINE, messageProvider)

    inline fun config(messageProvider: () -> String) = log(Level.CONFIG, messageProvider)

    inline fun info(messageProvider: () -> String) = log(Level.INFO, messageProvider)

    inline fun warning(messageProvider: () -> String) = log(Level.WARNING, messageProvider)

    /**
     * Sends error log with severe level & [message]
     */
    inline fun e(messageProvider: () -> String) = log(Level.SEVERE, messageProvider)

    /**
     * Sends error log with severe level, [message] & [throwable]
     */
    inline fun e(
        throwable: Throwable,
        messageProvider: () -> String
    ) = log(Level.SEVERE, messageProvider, throwable)

    // Adds the handler unless the logger already has it
    private fun addHandler(logger: Logger, handler: Handler) {
        // LogHandler does not override equals, so only this exact instance counts as already
        // attached.
        for (existing in logger.handlers) {
            if (handler == existing) {
                return
            }
        }
        logger.addHandler(handler)
    }

    inner class LogHandler : Handler() {
        override fun flush() {
        }

        override fun close() {
        }

        override fun publish(logRecord: LogRecord) {
            // Handler.isLoggable checks the record against this handler's level, which setLogLevel
            // sets.
            if (!isLoggable(logRecord)) {
                return
            }

            // Levels missing from LEVEL_TO_LOG fall back to Android VERBOSE.
            val androidLevel: Int = LEVEL_TO_LOG.get(logRecord.level) ?: Log.VERBOSE

            // The stack trace, if any, follows the message on the next line.
            var msg: String = "${logRecord.message}\n"
            val throwable: Throwable? = logRecord.thrown
            if (throwable != null) {
                msg += Log.getStackTraceString(throwable)
            }

            Log.println(androidLevel, tag, msg)
        }
    }
}

/**
 * Android priority of each java.util.logging level
 */
val LEVEL_TO_LOG: Map<Level, Int> = mapOf(
    Level.FINEST to Log.VERBOSE,
    Level.FINER to Log.VERBOSE,
    Level.FINE to Log.VERBOSE,
    Level.CONFIG to Log.DEBUG,
    Level.INFO to Log.INFO,
    Level.WARNING to Log.WARN,
    Level.SEVERE to Log.ERROR,
)
