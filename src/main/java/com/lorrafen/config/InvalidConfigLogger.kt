/*
 * Reports failed ad config loading or parsing as an analytics event with an issue parameter.
 */
package com.lorrafen.config

import com.lorrafen.analytics.Analytics
import com.lorrafen.analytics.AnalyticsEventConsumer
import com.lorrafen.analytics.event.Event

internal class InvalidConfigLogger {

    /**
     * Lazy, so the analytics singleton is fetched only when the first failure is logged.
     */
    private val analytics: AnalyticsEventConsumer by lazy {
        Analytics.getInstance()
    }

    /**
     * Log if ad config loading or parsing failed
     * @param issue optional string with message of cause
     */
    fun logAdConfigFailed(issue: String?) {
        Event.Builder(EVENT_NAME_AD_CONFIG_FAILED)
            .set(ISSUE, issue ?: DEFAULT_ISSUE)
            .build()
            .send(analytics)
    }

}

/**
 * Used when no message is given, so the issue parameter is never null.
 */
private const val DEFAULT_ISSUE = "unknown"

private const val EVENT_NAME_AD_CONFIG_FAILED = "ad_config_failed"
private const val ISSUE = "issue"
