/*
 * Adds the current CCPA consent state to an analytics event as a lowercase string under the
 * consent_ccpa_state key.
 */
package com.lorrafen.consent2.analytics.provider

import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.provider.AnalyticsInfoProvider
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentManager

internal class CcpaConsentStateProvider(
    private val ccpaManager: CcpaConsentManager
) : AnalyticsInfoProvider {
    override fun attachToEvent(eventBuilder: Event.Builder) {
        eventBuilder["consent_ccpa_state"] = ccpaManager.state.name.lowercase()
    }
}
