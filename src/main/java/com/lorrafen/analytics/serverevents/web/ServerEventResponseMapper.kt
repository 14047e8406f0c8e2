/*
 * Turns the server event list into analytics events. A null list is treated as empty, and each
 * event that cannot be built is dropped on its own.
 */
package com.lorrafen.analytics.serverevents.web

import com.lorrafen.analytics.event.CustomEvent
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.serverevents.web.dto.ServerEventDto
import com.lorrafen.analytics.serverevents.web.dto.ServerEventsDto

class ServerEventResponseMapper {

    fun map(dto: ServerEventsDto): List<Event> {
        return dto.events?.mapNotNull { event -> mapEvent(event) } ?: emptyList()
    }

    // Events without a name/token or network are skipped
    private fun mapEvent(dto: ServerEventDto): Event? {
        return runCatching {
            // requireNotNull throws on a null value, and runCatching turns that or any builder
            // failure into null, which mapNotNull then discards.
            CustomEvent.Builder(requireNotNull(dto.eventNameOrToken))
                .set(dto.params ?: emptyMap<String, Any?>())
                .setService(requireNotNull(dto.network))
                .build()
        }.getOrNull()
    }
}
