/*
 * Builds the per-entry analytics consent maps, one for purposes and one for legitimate interest,
 * that make up an AnalyticsListStateInfo. Accept-all and reject-all pass the entries returned by
 * availableAnalyticsIds and availableLegIntAnalyticsIds to createInfo, which maps each of them to
 * one fixed answer. createUpdatedInfo rebuilds both maps for a new list from an
 * EPrivacyConsentState, the previous per-entry answers and a purpose bit set. The object holds no
 * state, so its calls may come in any order.
 */
package com.lorrafen.consent2.agreement.gdpr.analyticslist

import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentState
import com.lorrafen.consent2.utils.EasyBitSet

internal object AnalyticsListStateInfoHelperImpl : AnalyticsListStateInfoHelper {

    override fun createAcceptAllInfo(analyticsList: List<AnalyticsData>): AnalyticsListStateInfo {
        return createInfo(
            analyticsPurposesList = analyticsList.availableAnalyticsIds(),
            analyticsLegIntList = analyticsList.availableLegIntAnalyticsIds(),
            isAccepted = true
        )
    }

    override fun createRejectAllInfo(analyticsList: List<AnalyticsData>): AnalyticsListStateInfo {
        return createInfo(
            analyticsPurposesList = analyticsList.availableAnalyticsIds(),
            analyticsLegIntList = analyticsList.availableLegIntAnalyticsIds(),
            isAccepted = false
        )
    }

    override fun createUpdatedInfo(
        state: EPrivacyConsentState,
        oldPurposesInfo: EasyBitSet,
        oldAnalyticsListStateInfo: AnalyticsListStateInfo,
        newAnalyticsList: List<AnalyticsData>
    ): AnalyticsListStateInfo {
        val oldAnalyticsConsent = oldAnalyticsListStateInfo.purposesConsent
        val oldLegIntConsent = oldAnalyticsListStateInfo.legIntConsent
        val availableIds = newAnalyticsList.availableAnalyticsIds()
        val availableLegIntIds = newAnalyticsList.availableLegIntAnalyticsIds()

        // Keys are every entry of newAnalyticsList, so entries the availability helper leaves out
        // are present and mapped to false. Under PARTIAL, an entry keeps its old answer, or true
        // if it had none, but only while every purpose id is set in oldPurposesInfo. For example,
        // with no old answer, purposes [1, 3], bit 1 set and bit 3 clear, the result is false.
        val newAnalyticsPurposesConsent = newAnalyticsList.associateWith { data ->
            when {
                !availableIds.contains(data) -> false
                else -> when (state) {
                    EPrivacyConsentState.ACCEPTED -> true
                    EPrivacyConsentState.PARTIAL -> (oldAnalyticsConsent[data] ?: true)
                        && data.purposes.all { oldPurposesInfo.get(it) }
                    EPrivacyConsentState.REJECTED, EPrivacyConsentState.UNKNOWN -> false
                }
            }
        }

        // This follows the same rules as the purpose map, but it reads legIntPurposes and the old
        // leg-int answers. Under PARTIAL, an entry with an empty legIntPurposes list gets true
        // unless its old answer was false, because all on an empty list is true.
        val newAnalyticsLegIntConsent = newAnalyticsList.associateWith { data ->
            when {
                !availableLegIntIds.contains(data) -> false
                else -> when (state) {
                    EPrivacyConsentState.ACCEPTED -> true
                    EPrivacyConsentState.PARTIAL -> (oldLegIntConsent[data] ?: true)
                        && data.legIntPurposes.all { oldPurposesInfo.get(it) }
                    EPrivacyConsentState.REJECTED, EPrivacyConsentState.UNKNOWN -> false
                }
            }
        }

        return AnalyticsListStateInfo(
            purposesConsent = newAnalyticsPurposesConsent,
            legIntConsent = newAnalyticsLegIntConsent
        )
    }

    private fun createInfo(
        analyticsPurposesList: Iterable<AnalyticsData>,
        analyticsLegIntList: Iterable<AnalyticsData>,
        isAccepted: Boolean
    ): AnalyticsListStateInfo {
        // Unlike createUpdatedInfo, only the given entries become keys, so an unavailable entry is
        // absent from the map rather than mapped to false.
        val purposesInfo = analyticsPurposesList.associateWith { isAccepted }
        val legIntInfo = analyticsLegIntList.associateWith { isAccepted }
        return AnalyticsListStateInfo(
            purposesConsent = purposesInfo,
            legIntConsent = legIntInfo
        )
    }
}
