/*
 * Plain value implementation of EventInfoConfig.
 */
package com.lorrafen.analytics.csv

import com.lorrafen.analytics.event.EventInfo

internal data class EventInfoConfigImpl(override val eventInfoMap: Map<String, EventInfo>) : EventInfoConfig
