package com.lorrafen.analytics.controller

import com.lorrafen.analytics.AnalyticsEventConsumer
import com.lorrafen.analytics.AnalyticsExtraParamsApi
import com.lorrafen.analytics.config.AnalyticsConfig

/**
 * Controller that provides API for analytics usage.
 */
internal interface AnalyticsController : AnalyticsEventConsumer, AnalyticsExtraParamsApi {
    var config: AnalyticsConfig
}
