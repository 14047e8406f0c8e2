/*
 * Implements CalendarProvider with the system clock; the Calendars it returns use the default time
 * zone and locale.
 */
package com.lorrafen.utils

import java.util.Calendar

class CalendarProviderImpl : CalendarProvider {

    override fun nowTimestamp(): Long {
        return System.currentTimeMillis()
    }

    override fun now(): Calendar {
        return Calendar.getInstance()
    }

    override fun fromTimestamp(timestamp: Long): Calendar {
        return Calendar.getInstance().apply { timeInMillis = timestamp }
    }
}
