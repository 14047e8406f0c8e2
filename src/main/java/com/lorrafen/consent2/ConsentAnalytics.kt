/*
 * Read-only contract for analytics networks: region, flow completion, whether CCPA applies, and a
 * per-service consent map queried through isPersonalized.
 */
package com.lorrafen.consent2

import com.lorrafen.ModulesApi
import com.lorrafen.analytics.AnalyticsService
import com.lorrafen.consent2.applies.Region

@ModulesApi
interface ConsentAnalytics {

    /**
     * Current user Region
     */
    val region: Region

    /**
     * State of the consent flow.
     */
    val consentFlowCompleted: Boolean

    /**
     * Indicates, that CCPA user agreement applies.
     */
    val ccpaApplies: Boolean

    /**
     * Map of analytic network <-> True/False consent.
     */
    val consentMap: Map<AnalyticsService, Boolean>

    /**
     * Returns networks consents.
     */
    fun isPersonalized(analytics: AnalyticsService): Boolean
}
