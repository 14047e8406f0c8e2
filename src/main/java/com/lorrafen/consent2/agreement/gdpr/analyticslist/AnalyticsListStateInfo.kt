/*
 * Holds per-entry consent flags for purposes and for legIntPurposes, and derives one combined flag
 * per entry. The companion builds three preset states from the sorted catalogue.
 */
package com.lorrafen.consent2.agreement.gdpr.analyticslist

data class AnalyticsListStateInfo(
    val purposesConsent: Map<AnalyticsData, Boolean>,
    val legIntConsent: Map<AnalyticsData, Boolean>,
) {
    /**
     * Built once at construction over all entries, not only the map keys, and a missing key counts
     * as false. Entries with legIntPurposes are true if either flag is true; the others follow
     * purposesConsent. For example, ETS with purposes false and legInt true gives true. This map
     * is not part of equals, and changes to it never reach the two maps.
     */
    val analyticsConsent: MutableMap<AnalyticsData, Boolean> = AnalyticsData.values().associateWithTo(mutableMapOf()) { item ->
        if (item.legIntPurposes.isNotEmpty()) {
            (legIntConsent[item] ?: false) || (purposesConsent[item] ?: false)
        } else {
            purposesConsent[item]
        } ?: false
    }

    /**
     * Copies both maps into new maps, so later edits to mutable maps passed in do not reach the
     * copy.
     */
    fun deepCopy(): AnalyticsListStateInfo {
        return copy(
            purposesConsent = purposesConsent.toMap(),
            legIntConsent = legIntConsent.toMap(),
        )
    }

    companion object {
        /**
         * Purposes are all false and legInt all true; only ETS has legIntPurposes, so
         * analyticsConsent is true for ETS and false for the rest.
         */
        val easyAcceptedState = AnalyticsListStateInfo(
            purposesConsent = AnalyticsData.analyticsList.availableAnalyticsIds().associateWithTo(mutableMapOf()) { false },
            legIntConsent = AnalyticsData.analyticsList.availableLegIntAnalyticsIds().associateWithTo(mutableMapOf()) { true }
        )

        val rejectAllState = AnalyticsListStateInfo(
            purposesConsent = AnalyticsData.analyticsList.availableAnalyticsIds().associateWithTo(mutableMapOf()) { false },
            legIntConsent = AnalyticsData.analyticsList.availableLegIntAnalyticsIds().associateWithTo(mutableMapOf()) { false }
        )

        val acceptAllState = AnalyticsListStateInfo(
            purposesConsent = AnalyticsData.analyticsList.availableAnalyticsIds().associateWithTo(mutableMapOf()) { true },
            legIntConsent = AnalyticsData.analyticsList.availableLegIntAnalyticsIds().associateWithTo(mutableMapOf()) { true }
        )
    }
}
