/*
 * Builds AnalyticsListStateInfo values for a given analytics list. It can produce an accept-all
 * state, a reject-all state, or an updated state. The updated state is derived from the current
 * EPrivacyConsentState, the stored purpose bits in an EasyBitSet and the earlier per-entry info.
 */
package com.lorrafen.consent2.agreement.gdpr.analyticslist

import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentState
import com.lorrafen.consent2.utils.EasyBitSet

internal interface AnalyticsListStateInfoHelper {

    /**
     * Create accept all state
     */
    fun createAcceptAllInfo(analyticsList: List<AnalyticsData>): AnalyticsListStateInfo

    /**
     * Create reject all state
     */
    fun createRejectAllInfo(analyticsList: List<AnalyticsData>): AnalyticsListStateInfo

    /**
     * Create updated state from the previous state.
     * @param state current consent state.
     * @param oldPurposesInfo prev consent manager data
     * @param oldAnalyticsListStateInfo prev consent state manager info.
     * @param newAnalyticsList list which is used for state creating.
     */
    fun createUpdatedInfo(
        state: EPrivacyConsentState,
        oldPurposesInfo: EasyBitSet,
        oldAnalyticsListStateInfo: AnalyticsListStateInfo,
        newAnalyticsList: List<AnalyticsData>
    ): AnalyticsListStateInfo
}
