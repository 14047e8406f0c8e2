/*
 * Formats a millisecond timestamp as a date-time string using the consent pattern and the US
 * locale.
 */
package com.lorrafen.consent2.utils

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

const val CONSENT_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'"

internal fun formatConsentDate(timestamp: Long): String {
    return SimpleDateFormat(CONSENT_DATE_PATTERN, Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(timestamp)
}
