/*
 * Holds the per-event settings keyed by event name, and empty() gives a config that has no events.
 */
package com.lorrafen.analytics.csv

import com.lorrafen.analytics.event.EventInfo

internal interface EventInfoConfig {

    val eventInfoMap: Map<String, EventInfo>

    companion object {

        fun empty(): EventInfoConfig = EventInfoConfigImpl(emptyMap())
    }
}
