/*
 * Adds the current GDPR consent state to an analytics event as a lowercase string under the
 * consent_gdpr_state key.
 */
package com.lorrafen.consent2.analytics.provider

import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.provider.AnalyticsInfoProvider
import com.lorrafen.consent2.agreement.gdpr.GdprConsentManager

internal class GdprConsentStateProvider(
    private val gdprManager: GdprConsentManager
) : AnalyticsInfoProvider {
    override fun attachToEvent(eventBuilder: Event.Builder) {
        eventBuilder["consent_gdpr_state"] = gdprManager.state.name.lowercase()
    }
}
