/*
 * Turns one config CSV row into an EventInfo. Every cell is read as text, and a flag counts as set
 * only when its cell is exactly "1". The adjust, facebook, firebase and ets columns decide which
 * service ids go into the event's service set.
 */
package com.lorrafen.analytics.csv

import com.lorrafen.analytics.AnalyticsService
import com.lorrafen.analytics.event.EventInfo
import com.lorrafen.analytics.event.EventInfoImpl
import org.apache.commons.csv.CSVRecord

/**
 * enabled() returns false for this default, so rows without an ml column are never marked as ml.
 */
private val DEFAULT_ML = ""

internal object AnalyticsEventInfoMapper {

    fun map(record: CSVRecord): EventInfo {
        // In Apache Commons CSV, get by column name throws when the header lacks that column, so
        // every column here except ml must be present.
        val gdpr = record.get(AnalyticsEventHeaders.GDPR.columnName)
        val adjustToken = record.get(AnalyticsEventHeaders.ADJUST_TOKEN.columnName)
        val adjust = record.get(AnalyticsEventHeaders.ADJUST.columnName)
        val facebook = record.get(AnalyticsEventHeaders.FACEBOOK.columnName)
        val firebase = record.get(AnalyticsEventHeaders.FIREBASE.columnName)
        val ets = record.get(AnalyticsEventHeaders.ETS.columnName)
        val immediate = record.get(AnalyticsEventHeaders.IMMEDIATE.columnName)
        // The ml column is optional in the config
        val ml = if (record.isSet(AnalyticsEventHeaders.ML.columnName)) record.get(AnalyticsEventHeaders.ML.columnName) else DEFAULT_ML

        // Example: a row with adjust=1, facebook=0, firebase=1 and ets=0 yields only the ADJUST
        // and FIREBASE ids.
        val services = mutableSetOf<String>()
        if (adjust.enabled()) {
            services.add(AnalyticsService.ADJUST.id)
        }
        if (facebook.enabled()) {
            services.add(AnalyticsService.FACEBOOK.id)
        }
        if (firebase.enabled()) {
            services.add(AnalyticsService.FIREBASE.id)
        }
        if (ets.enabled()) {
            services.add(AnalyticsService.ETS.id)
        }

        return EventInfoImpl(
            services = services,
            adjustToken = adjustToken,
            gdprEvent = gdpr.enabled(),
            immediate = immediate.enabled(),
            ml = ml.enabled()
        )
    }

    /**
     * This is a strict match, so "true", " 1" and "0" all count as off.
     */
    private fun String.enabled(): Boolean {
        return "1" == this
    }
}
