/*
 * Builds and sends three consent analytics events. Each event starts as a named builder, then one
 * or more info providers write their parameters into it, and finally it is built and sent to the
 * shared analytics consumer. The providers are read at the moment an event is logged, so each
 * event carries the current values.
 */
package com.lorrafen.consent2.analytics

import com.lorrafen.analytics.AnalyticsEventConsumer
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.provider.AnalyticsInfoProvider

internal class ConsentManagerLoggerImpl(
    private val analytics: AnalyticsEventConsumer,
    private val consentInfoProvider: AnalyticsInfoProvider,
    private val regionSourceProvider: AnalyticsInfoProvider,
    private val latStateProvider: AnalyticsInfoProvider
) : ConsentManagerLogger {

    /**
     * Logs data for gdpr_screens_closed event
     */
    override fun logOnboardingFinished() {
        Event.Builder("gdpr_screens_closed")
            .apply { consentInfoProvider.attachToEvent(this) }
            .build()
            .send(analytics)
    }

    /**
     * Logs data for gdpr_applies_changed event
     */
    override fun logRegionChanged() {
        // The region-change event carries both the consent info parameters and the region source
        // parameters, applied in that order to the same builder.
        Event.Builder("gdpr_applies_changed")
            .apply { consentInfoProvider.attachToEvent(this) }
            .apply { regionSourceProvider.attachToEvent(this) }
            .build()
            .send(analytics)
    }

    /**
     * Logs data for gdpr_lat_state_changed event
     */
    override fun logLatStateChanged() {
        Event.Builder("gdpr_lat_state_changed")
            .apply { latStateProvider.attachToEvent(this) }
            .build()
            .send(analytics)
    }
}
