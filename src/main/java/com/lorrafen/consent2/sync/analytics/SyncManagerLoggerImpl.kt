/*
 * Turns events in the sync flow into analytics events. Each method builds an Event, lets the info
 * provider attach its shared parameters first, sets one field of its own, then builds the event
 * and sends it through the consumer. No state is kept between calls.
 */
package com.lorrafen.consent2.sync.analytics

import com.lorrafen.analytics.AnalyticsEventConsumer
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.provider.AnalyticsInfoProvider
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListStateInfo
import com.lorrafen.consent2.agreement.gdpr.analyticslist.toIntConsent

internal class SyncManagerLoggerImpl(
    private val analytics: AnalyticsEventConsumer,
    private val consentInfoProvider: AnalyticsInfoProvider
): SyncManagerLogger {

    // logs sent sync request with the consent state of each analytics entry
    override fun logSyncRequestSent(analyticsListStateInfo: AnalyticsListStateInfo) {
        Event.Builder("$EVENT_NAME_SYNC_REQUEST_SENT").apply {
            consentInfoProvider.attachToEvent(this)
            // One digit per entry of AnalyticsData.analyticsList, joined without separators in
            // list order, so the string's length equals the list size and position i holds entry
            // i's consent.
            this.set(CONSENT_ANALYTICS_STATE, AnalyticsData.analyticsList.joinToString(
                separator = "",
                transform = { analytics -> "${analytics.toIntConsent(analyticsListStateInfo)}"}
            ))
        }
            .build()
            .send(analytics)
    }

    // logs when the result returned from gpp is an error
    override fun logGppError(message: String) {
        Event.Builder("$GDPR_GPP_ERROR").apply {
            consentInfoProvider.attachToEvent(this)
            this.set(GDPR_ISSUE, message)
        }
            .build()
            .send(analytics)
    }
}
