/*
 * Changes an event's params before it is stored.
 */
package com.lorrafen.analytics.ets.utils

import com.lorrafen.analytics.ets.domain.EtsEvent

internal interface EventParamsProcessor {

    /**
     * Changes [EtsEvent.params] in place.
     */
    fun modifyEvent(event: EtsEvent)
}
