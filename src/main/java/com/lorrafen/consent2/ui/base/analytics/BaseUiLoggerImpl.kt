/*
 * Reports link clicks as analytics events named EVENT_NAME_URL_CLICKED. The provider's common info
 * is attached first, then the link and screen parameters, and the built event is sent to the event
 * consumer.
 */
package com.lorrafen.consent2.ui.base.analytics

import com.lorrafen.analytics.AnalyticsEventConsumer
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.provider.AnalyticsInfoProvider

internal open class BaseUiLoggerImpl(
    private val consentInfoProvider: AnalyticsInfoProvider,
    private val analytics: AnalyticsEventConsumer
) : BaseUiLogger {

    override fun logUrlClicked(url: String, screenName: String) {
        Event.Builder(EVENT_NAME_URL_CLICKED)
            .run {
                consentInfoProvider.attachToEvent(this)
                set(LINK, url)
                set(SCREEN, screenName)
                build()
            }.send(analytics)
    }
}
