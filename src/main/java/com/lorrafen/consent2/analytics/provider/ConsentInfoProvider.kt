/*
 * Adds the consent parameters shared by consent events to an analytics event: LAT, region and
 * the Easy, GDPR and CCPA states, attached in that order.
 */
package com.lorrafen.consent2.analytics.provider

import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.provider.AnalyticsInfoProvider

class ConsentInfoProvider(
    private val latStateProvider: AnalyticsInfoProvider,
    private val regionStateProvider: AnalyticsInfoProvider,
    private val easyConsentStateProvider: AnalyticsInfoProvider,
    private val gdprConsentStateProvider: AnalyticsInfoProvider,
    private val ccpaConsentStateProvider: AnalyticsInfoProvider
) : AnalyticsInfoProvider {

    override fun attachToEvent(eventBuilder: Event.Builder) {
        latStateProvider.attachToEvent(eventBuilder)
        regionStateProvider.attachToEvent(eventBuilder)
        easyConsentStateProvider.attachToEvent(eventBuilder)
        gdprConsentStateProvider.attachToEvent(eventBuilder)
        ccpaConsentStateProvider.attachToEvent(eventBuilder)
    }
}
