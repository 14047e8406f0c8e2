package com.velsavio.hubbleandroidsdk.servercontent.request

import com.velsavio.hubbleandroidsdk.servercontent.Filter
import kotlinx.serialization.Serializable

/**
 * Body of a server content request: the schema asked for, its JSON [properties] and the filters.
 */
@Suppress("ArrayInDataClass")
@Serializable
internal data class ServerContentRequest(
    val userId: String,
    val serverContentSchema: String,
    val schemaVersion: String,
    val properties: String,
    val filters: Array<Filter>,
) {
    /**
     * The JSON payload that the sender enriches with the user and session ids.
     */
    val data: String
        get() = properties

    fun withData(data: String) = copy(properties = data)
}
