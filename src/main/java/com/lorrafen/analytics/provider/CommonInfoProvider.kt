/*
 * Combines several info providers into one, so that each provider attaches its data to the same
 * event builder.
 */
package com.lorrafen.analytics.provider

import com.lorrafen.PublicApi
import com.lorrafen.analytics.event.Event

@PublicApi
public class CommonInfoProvider(
    private val providers: Set<AnalyticsInfoProvider>
) : AnalyticsInfoProvider {

    override fun attachToEvent(eventBuilder: Event.Builder) {
        // The providers run in the set's iteration order, so a later provider can overwrite a
        // field written by an earlier one.
        providers.forEach {
            it.attachToEvent(eventBuilder)
        }
    }
}
