/*
 * Sealed request payloads for one event or a batch, each tagged with adid and appId, so
 * when-checks over them stay exhaustive.
 */
package com.lorrafen.analytics.ets.web

import com.lorrafen.analytics.ets.db.entity.EventDbo

internal sealed class WebRequest {

    internal data class SingleEvent(
        val adid: String,
        val appId: String,
        val event: EventDbo
    ) : WebRequest()

    internal data class BatchEvent(
        val adid: String,
        val appId: String,
        val events: List<EventDbo>
    ) : WebRequest()
}
