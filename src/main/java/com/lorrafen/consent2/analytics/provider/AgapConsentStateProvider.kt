/*
 * Adds the current AGAP consent state to an analytics event as a lowercase string under the
 * consent_agap_state key. The state is read from the manager each time an event is built.
 */
package com.lorrafen.consent2.analytics.provider

import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.provider.AnalyticsInfoProvider
import com.lorrafen.consent2.agreement.agap.AgapConsentManager
import com.lorrafen.consent2.agreement.agap.AgapConsentState

class AgapConsentStateProvider(
    private val agapManager: AgapConsentManager
) : AnalyticsInfoProvider {
    override fun attachToEvent(eventBuilder: Event.Builder) {
        eventBuilder[STATE] = mapValue(agapManager.state)
    }

    private fun mapValue(state: AgapConsentState): String {
        // The when is exhaustive over the enum, so adding a new AgapConsentState stops this from
        // compiling until the new value is mapped; for example, PARTIAL is sent as "partial".
        return when (state) {
            AgapConsentState.UNKNOWN -> STATE_UNKNOWN
            AgapConsentState.ACCEPTED -> STATE_ACCEPTED
            AgapConsentState.PARTIAL -> STATE_PARTIAL
            AgapConsentState.REJECTED -> STATE_REJECTED
        }
    }
}

private const val STATE = "consent_agap_state"

private const val STATE_UNKNOWN = "unknown"
private const val STATE_ACCEPTED = "accepted"
private const val STATE_PARTIAL = "partial"
private const val STATE_REJECTED = "rejected"
