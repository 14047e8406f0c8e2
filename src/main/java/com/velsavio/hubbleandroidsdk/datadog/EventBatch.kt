/*
 * Pairs one ClientInfo with a list of events so both serialize together as one payload.
 */
package com.velsavio.hubbleandroidsdk.datadog

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.velsavio.hubbleandroidsdk.datadog.Payload")
internal data class EventBatch(
    val global: ClientInfo,
    val events: List<Event>,
) {
    /**
     * The label matches the serial name Payload.
     */
    override fun toString(): String {
        return "Payload(global=$global, events=$events)"
    }
}
