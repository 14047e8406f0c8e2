package com.velsavio.hubbleandroidsdk.statemachine

import com.velsavio.hubbleandroidsdk.event.response.ErrorResponse
import com.velsavio.hubbleandroidsdk.event.response.HubbleResponse
import com.velsavio.hubbleandroidsdk.event.response.ServerContent
import com.velsavio.hubbleandroidsdk.event.response.SuccessResponse
import com.velsavio.hubbleandroidsdk.http.EventDispatcher
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Passes an [ErrorResponse] to the callback when the response carries an error reason.
 *
 * Otherwise the body is parsed as a JSON array of contents and all the resources
 * are sent as data along with the [SuccessResponse]
 */
internal class ServerContentCallback(
    private val callback: ((HubbleResponse) -> Unit)?,
) : (EventDispatcher.InternalServerResponse) -> Unit {
    /**
     * Any error reason wins over the body, so a response that has both is reported only as an
     * ErrorResponse.
     */
    override fun invoke(serverResponse: EventDispatcher.InternalServerResponse) {
        val errorReason = serverResponse.error
        if (errorReason != null) {
            // With a null callback the response is dropped, but the body is still parsed in the
            // success branch below.
            callback?.invoke(ErrorResponse(errorReason))
        } else {
            val body: String? = serverResponse.content
            // A missing body counts as success with no contents, not as an error.
            val contents: List<ServerContent> = if (body == null) {
                emptyList()
            } else {
                // The body has to be a JSON array of objects. Any other top-level value makes the
                // cast throw a ClassCastException, and a non-object element makes jsonObject
                // throw. Both propagate out of invoke without calling the callback.
                val jsonObjects: List<JsonObject> = (Json.parseToJsonElement(body) as JsonArray)
                    .map { it.jsonObject }
                ServerContent.parseContents(jsonObjects)
            }

            callback?.invoke(SuccessResponse(contents))
        }
    }

}
