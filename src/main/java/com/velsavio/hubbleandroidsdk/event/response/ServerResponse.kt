/*
 * Holds a decoded server reply: its request id, optional latency and raw content objects, whose
 * typed form is built on the first read of payload and then reused.
 */
package com.velsavio.hubbleandroidsdk.event.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class ServerResponse(
    var latency: Int? = null,
    @SerialName("request_id") val requestId: String,
    val content: List<JsonObject>? = null,
){
    // Parsed lazily from the raw content on first access
    @SerialName("cachedPayload")
    var payload: List<ServerContent>? = null
        get() {
            // A null content keeps payload null, so this check runs again on every read.
            if (field == null) {
                field = content?.let { ServerContent.parseContents(it) }
            }
            return field
        }
        private set

}
