/*
 * Sends stored events to the tracker, one immediate event or a batch, and returns an
 * EtsProcessResult code.
 */
package com.lorrafen.analytics.ets.web

import com.lorrafen.analytics.ets.db.entity.EventDbo
import com.lorrafen.analytics.ets.domain.EtsProcessResult

internal interface RequestManager {

    @EtsProcessResult
    fun sendImmediateEvent(event: EventDbo): Int

    @EtsProcessResult
    fun sendEventsBatch(events: List<EventDbo>): Int
}
