/*
 * Adds the limit-ad-tracking flag to an analytics event under limit_ad, as the integer 1 when
 * enabled and 0 otherwise, queried at attach time.
 */
package com.lorrafen.consent2.analytics.provider

import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.provider.AnalyticsInfoProvider
import com.lorrafen.consent2.lat.LatProvider

class LatStateProvider(
    private val latProvider: LatProvider
) : AnalyticsInfoProvider {

    override fun attachToEvent(eventBuilder: Event.Builder) {
        eventBuilder[LAT] = (if (latProvider.isLatEnabled()) 1 else 0)
    }
}

private const val LAT = "limit_ad"
