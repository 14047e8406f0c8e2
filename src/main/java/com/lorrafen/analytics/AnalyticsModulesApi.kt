/*
 * Extends the basic analytics and extra-param APIs for use by other modules. It adds a way to swap
 * the extra-params receiver and a separate path for real-time revenue events.
 */
package com.lorrafen.analytics

import com.lorrafen.ModulesApi
import com.lorrafen.analytics.event.RevenueEvent

@ModulesApi
interface AnalyticsModulesApi : AnalyticsApi, AnalyticsExtraParamsApi {

    companion object {
        @ModulesApi
        const val DEFAULT_REALTIME_REVENUE_EVENT_NAME = "adjust_revenue_token"
    }

    /**
     * Sets the API that receives extra params.
     */
    fun setExtraParamsApi(extraParamsApi: AnalyticsExtraParamsApi)

    /**
     * Send real-time revenue event.
     */
    fun onRealtimeRevenueEvent(event: RevenueEvent)
}
