/*
 * Sends consent accept taps as analytics events. Each builder gets the consent info provider's
 * data attached before it is built and sent to the same consumer the base logger receives.
 */
package com.lorrafen.consent2.ui.consentrequest.analytics

import com.lorrafen.analytics.AnalyticsEventConsumer
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.provider.AnalyticsInfoProvider
import com.lorrafen.consent2.ui.base.analytics.BaseUiLoggerImpl

internal class ConsentRequestLoggerImpl(
    private val consentInfoProvider: AnalyticsInfoProvider,
    private val analytics: AnalyticsEventConsumer
) : BaseUiLoggerImpl(consentInfoProvider, analytics),
    ConsentRequestLogger {

    override fun logEasyConsentAcceptClicked() {
        Event.Builder(EVENT_NAME_EASY_CONSENT_ACCEPT_CLICKED).apply {
            consentInfoProvider.attachToEvent(this)
        }.build().send(analytics)
    }

    override fun logAdsConsentAcceptClicked() {
        // Unlike the easy consent event, this one also carries an action parameter set to accept.
        Event.Builder(EVENT_NAME_ADS_CONSENT_ACCEPT_CLICKED).apply {
            consentInfoProvider.attachToEvent(this)
            set(ACTION, ACTION_ACCEPT)
        }.build().send(analytics)
    }
}
