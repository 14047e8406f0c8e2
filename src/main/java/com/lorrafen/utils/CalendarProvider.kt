/*
 * Source of the current time, so that time can be set in tests.
 */
package com.lorrafen.utils

import java.util.Calendar

interface CalendarProvider {
    fun nowTimestamp(): Long
    fun now(): Calendar
    fun fromTimestamp(timestamp: Long): Calendar
}
