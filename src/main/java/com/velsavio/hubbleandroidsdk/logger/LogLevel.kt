/*
 * Higher numbers are more severe, and NONE's 10 sits above every real level.
 */
package com.velsavio.hubbleandroidsdk.logger

public enum class LogLevel(public val level: Int) {
    NONE(10),
    ERROR(6),
    WARN(5),
    INFO(4),
    DEBUG(3),
    VERBOSE(2),
}
