package com.lorrafen.analytics.controller

import com.lorrafen.analytics.AnalyticsEventConsumer
import com.lorrafen.analytics.AnalyticsExtraParamsApi

/**
 * Controller that provides API for analytics usage.
 */
internal interface AnalyticsController : AnalyticsEventConsumer, AnalyticsExtraParamsApi
