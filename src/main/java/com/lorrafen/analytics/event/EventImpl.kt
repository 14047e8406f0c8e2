/*
 * Holds an event's name and bundle data, timestamped when the instance is created.
 */
package com.lorrafen.analytics.event

import android.os.Bundle

internal data class EventImpl(override val name: String, override val data: Bundle) : Event {
    /**
     * Because it is declared in the body, equals, hashCode and copy ignore the timestamp.
     */
    override val timestamp: Long = System.currentTimeMillis()
}
