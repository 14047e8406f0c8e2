/*
 * Turns each screen-impression callback into a named analytics event. Every method passes a fixed
 * event name to logEvent, which builds the event, lets the AnalyticsInfoProvider attach its data,
 * and sends the event to the AnalyticsEventConsumer.
 */
package com.lorrafen.consent2.ui.consent.navigation

import com.lorrafen.analytics.AnalyticsEventConsumer
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.provider.AnalyticsInfoProvider

internal class ConsentNavigationLoggerImpl(
    private val consentInfoProvider: AnalyticsInfoProvider,
    private val analytics: AnalyticsEventConsumer
) : ConsentNavigationLogger {

    override fun logEasyPageImpression() {
        logEvent("gdpr_terms_impression")
    }

    override fun logEasyOptionsPageImpression() {
        logEvent("gdpr_terms_options_impression")
    }

    override fun logAdsPageImpression() {
        logEvent("gdpr_ads_impression")
    }

    override fun logAdsPrefsImpression() {
        logEvent("gdpr_ads_preferences_impression")
    }

    override fun logPartnersImpression() {
        logEvent("gdpr_ads_partners_impression")
    }

    override fun logPurposeLearnMoreImpression() {
        logEvent("gdpr_ads_learnmore_impression")
    }

    private fun logEvent(eventName: String) {
        Event.Builder(eventName)
            .apply {
                // The provider writes into the builder before build, so every event sent from here
                // carries its data.
                consentInfoProvider.attachToEvent(this)
            }
            .build()
            .send(analytics)
    }
}
