/*
 * Picks the entries that have non-empty purposes or legIntPurposes, which become the map keys for
 * the preset states.
 */
package com.lorrafen.consent2.agreement.gdpr.analyticslist

internal fun List<AnalyticsData>.availableAnalyticsIds(): Set<AnalyticsData> {
    return filter {
        it.purposes.isNotEmpty()
    }.toMutableSet()
}

internal fun List<AnalyticsData>.availableLegIntAnalyticsIds(): Set<AnalyticsData> {
    return filter {
        it.legIntPurposes.isNotEmpty()
    }.toMutableSet()
}
