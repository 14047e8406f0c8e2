/*
 * Adds the current Easy (terms) consent state to an analytics event as a lowercase string under
 * the consent_easy_state key.
 */
package com.lorrafen.consent2.analytics.provider

import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.provider.AnalyticsInfoProvider
import com.lorrafen.consent2.agreement.easy.EasyConsentManager

internal class EasyConsentStateProvider(
    private val easyManager: EasyConsentManager
) : AnalyticsInfoProvider {
    override fun attachToEvent(eventBuilder: Event.Builder) {
        eventBuilder["consent_easy_state"] = easyManager.state.name.lowercase()
    }
}
