/*
 * Column names expected in the header of the event config CSV, one entry for each column the
 * mapper reads.
 */
package com.lorrafen.analytics.csv

internal enum class AnalyticsEventHeaders(val columnName: String) {
    EVENT_NAME("event_name"),
    GDPR("gdpr"),
    ADJUST_TOKEN("adjust_token"),
    ADJUST("adjust"),
    FACEBOOK("facebook"),
    FIREBASE("firebase"),
    ETS("ets"),
    IMMEDIATE("immediate"),
    ML("ml")
}
