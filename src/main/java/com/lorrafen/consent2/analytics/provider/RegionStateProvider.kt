/*
 * Adds the user's current region to an analytics event under the applies key, as an integer code
 * read from the provider each time an event is built.
 */
package com.lorrafen.consent2.analytics.provider

import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.provider.AnalyticsInfoProvider
import com.lorrafen.consent2.applies.AppliesProvider
import com.lorrafen.consent2.applies.Region

class RegionStateProvider(
    private val appliesProvider: AppliesProvider
) : AnalyticsInfoProvider {
    override fun attachToEvent(eventBuilder: Event.Builder) {
        eventBuilder["applies"] = mapValue(appliesProvider.region)
    }

    private fun mapValue(region: Region): Int {
        // The codes are UNKNOWN -1, OTHER 0, EU 1 and US_CA 2, so a user in California produces
        // applies=2.
        return when (region) {
            Region.UNKNOWN -> -1
            Region.OTHER -> 0
            Region.EU -> 1
            Region.US_CA -> 2
        }
    }
}
