/*
 * Turns stored event records into tracker JSON: one object per event, or a comma-joined array of
 * them.
 */
package com.lorrafen.analytics.ets.web.ets

import androidx.annotation.VisibleForTesting
import com.google.gson.JsonPrimitive

import com.lorrafen.analytics.ets.db.entity.EventDbo

internal class EtsEventDboSerializer {

    fun serialize(event: EventDbo): String =
        serializeEvent(event)

    fun serialize(events: List<EventDbo>): String =
        events.joinToString(separator = ",", prefix = "[", postfix = "]", transform = this::serializeEvent)

    @VisibleForTesting
    internal fun serializeEvent(event: EventDbo): String {
        // payloadText is inserted without quoting, so it must already hold a JSON value.
        return "{\"tname\":${JsonPrimitive(event.name)},\"ttime\":${event.timestamp},\"payload\":${event.payloadText}}"
    }
}
