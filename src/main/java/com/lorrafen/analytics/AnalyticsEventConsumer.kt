/*
 * Receives analytics events: the Analytics facade, the controller and each adapter.
 */
package com.lorrafen.analytics

import com.lorrafen.analytics.event.Event

interface AnalyticsEventConsumer {

    /**
     * Consumer name
     */
    val name: String

    fun onEvent(event: Event)
}
