/*
 * Adds its data to the events that pass through it.
 */
package com.lorrafen.analytics.provider

import com.lorrafen.analytics.event.Event

interface AnalyticsInfoProvider {
    fun attachToEvent(eventBuilder: Event.Builder)
}
