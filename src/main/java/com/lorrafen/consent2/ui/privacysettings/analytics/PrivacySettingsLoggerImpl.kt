/*
 * Sends the events that the privacy settings page asks for: the info provider's data is attached
 * first, then each of the page's parameters.
 */
package com.lorrafen.consent2.ui.privacysettings.analytics

import com.lorrafen.analytics.AnalyticsEventConsumer
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.provider.AnalyticsInfoProvider

internal class PrivacySettingsLoggerImpl(
    private val analyticsEventConsumer: AnalyticsEventConsumer,
    private val infoProvider: AnalyticsInfoProvider
) : PrivacySettingsLogger {

    override fun logEvent(eventName: String, params: Map<String, String>) {
        Event.Builder(eventName)
            .apply {
                infoProvider.attachToEvent(this)
                params.forEach { (key, value) -> set(key, value) }
            }
            .build()
            .send(analyticsEventConsumer)
    }
}
