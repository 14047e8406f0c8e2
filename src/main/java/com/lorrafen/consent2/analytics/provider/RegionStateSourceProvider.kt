/*
 * Adds where the current region came from to an analytics event under the applies_source key:
 * "server" for a region detected by the consent server, "manual" otherwise.
 */
package com.lorrafen.consent2.analytics.provider

import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.provider.AnalyticsInfoProvider
import com.lorrafen.consent2.applies.AppliesProvider

internal class RegionStateSourceProvider(
    private val appliesProvider: AppliesProvider
) : AnalyticsInfoProvider {
    override fun attachToEvent(eventBuilder: Event.Builder) {
        eventBuilder["applies_source"] = appliesProvider.regionSource.name.lowercase()
    }
}
