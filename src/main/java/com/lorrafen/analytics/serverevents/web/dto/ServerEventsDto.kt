/*
 * Gson maps the server's list of events to the JSON key events.
 */
package com.lorrafen.analytics.serverevents.web.dto

data class ServerEventsDto(
    val events: List<ServerEventDto>?
)
