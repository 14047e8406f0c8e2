/*
 * Turns one event into a JSON request, sends it through HttpClient with a JSON content type and an
 * encoded credential header, and maps the outcome to an error reason passed to the caller's
 * callback. Subclasses supply the body, the path and how a payload is recorded. The reporter
 * supplies metric names and per-event counter sources. Early failures return before any request or
 * counter sources run. Otherwise the response handler invokes the callback first, then logs the
 * outcome and counts its status code.
 */
package com.velsavio.hubbleandroidsdk.http

import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.datadog.DatadogClient
import com.velsavio.hubbleandroidsdk.datadog.DatadogMetrics
import com.velsavio.hubbleandroidsdk.datadog.DatadogReporter
import com.velsavio.hubbleandroidsdk.event.EventKey
import com.velsavio.hubbleandroidsdk.event.response.ErrorResponse
import com.velsavio.hubbleandroidsdk.logger.LogLevel
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * T is the event data type, shared by the reporter's metric mappers and the subclass body builder.
 */
internal abstract class EventDispatcher<T>(
    val reporter: DatadogReporter<T>,
    private val httpHandler: HttpClient = HttpClient()
) {

    private val authEncoder = BasicAuthEncoder()

    /**
     * Returning null marks the payload as broken and stops delivery before any request.
     */
    abstract fun buildBody(key: EventKey, data: T): String?
    abstract fun buildPath(key: EventKey): String
    abstract fun recordPayload(payload: String)

    fun sendEvent(key: EventKey, data: T, callback: (InternalServerResponse) -> Unit) {
        val payload = buildBody(key, data)
        // Recording happens before the blank check, so a blank but non-null body is still
        // recorded.
        payload?.let(::recordPayload)

        // A null body counts a reporter failure, and the callback gets BrokenPayload with no
        // request body; the return leaves sendEvent, so no request is sent and no metric sources
        // are counted.
        val body = payload ?: run {
            reporter.recordFailure()
            return callback(InternalServerResponse(error = ErrorResponse.Reason.BrokenPayload))
        }

        // Only a blank body such as "" or "  " gives null headers, which leads to the
        // broken_header counter and a BrokenPayload response that carries the body.
        val headers = (if (body.isBlank()) {
            Hubble.logger.log(LogLevel.ERROR, "Invalid request body for event delivery")
            null
        } else {
            mapOf(
                "Content-Type" to "application/json",
                "X-Client-Token" to authEncoder.encodeCredentials(key.apiKey, key.secretKey)
            )
        }) ?: run {
            DatadogMetrics.recordCounter(
                reporter.requestMetrics().name,
                listOf(DatadogClient.Tag("reason", "broken_header")),
                DatadogClient.SampleRate.HundredPercent
            )
            return callback(InternalServerResponse(error = ErrorResponse.Reason.BrokenPayload, requestBody = body))
        }

        httpHandler.send(body, HttpClient.ContentFormat.Json, buildPath(key), headers) { response ->
            val responseBody = response.content
            val responseCode = response.statusCode

            // A missing status code means the request timed out
            val error = when (responseCode) {
                // Timeouts are counted under the reporter's timeout metric, not the status metric
                // below.
                null -> {
                    DatadogMetrics.recordCounter(
                        reporter.timeoutMetrics().name,
                        listOf(DatadogClient.Tag("reason", "timeout")),
                        DatadogClient.SampleRate.HundredPercent
                    )
                    Hubble.logger.log(LogLevel.ERROR, "Failed to parse server event response. Reason: timeout.")
                    ErrorResponse.Reason.ConnectionTimedOut
                }
                in 200..299 -> if (responseBody.isNotEmpty() &&
                    runCatching { Json.parseToJsonElement(responseBody) }.getOrNull() == null
                ) {
                    // Reached only for a 2xx whose body is non-empty and does not parse as JSON;
                    // an empty 2xx body is a success with a null error.
                    reporter.recordFailure()
                    Hubble.logger.log(LogLevel.ERROR, "Could not parse Server Response: Invalid JSON.")
                    ErrorResponse.Reason.InvalidResponse
                } else {
                    null
                }
                // Only an exact 400 or 500 gets its own reason, so 404 or 503, like 1xx and 3xx
                // codes, falls to UnknownError.
                400 -> ErrorResponse.Reason.InvalidSchema
                in 500..500 -> ErrorResponse.Reason.ServerError
                else -> ErrorResponse.Reason.UnknownError
            }

            // requestBody echoes the sent body, so the caller sees what was sent next to what came
            // back.
            callback?.invoke(InternalServerResponse(responseBody, error, body))

            responseCode?.let { code ->
                if (code / 100 == 2) {
                    Hubble.logger.log(LogLevel.INFO, "Event response received successfully. body: $responseBody, code: $code")
                } else {
                    Hubble.logger.log(LogLevel.ERROR, "Event response received with error. body: $responseBody, code: $code")
                }
            }

            // Tagged with the exact code, so each status gets its own series.
            responseCode?.let { code ->
                DatadogMetrics.recordCounter(
                    reporter.statusMetrics().name,
                    listOf(DatadogClient.Tag("status_code", code.toString())),
                    DatadogClient.SampleRate.HundredPercent
                )
            }
        }

        // Each source adds one counter whose count is its mapper applied to this event's data.
        reporter.metricSources()
            .forEach { (metrics, metricMapper) ->
                DatadogMetrics.recordCounter(
                    metrics.name,
                    sampleRate = DatadogClient.SampleRate.HundredPercent,
                    count = metricMapper(data)
                )
            }
    }

    /**
     * A null error means the request succeeded, and content holds the server's raw body.
     */
    data class InternalServerResponse(
        val content: String? = null,
        val error: ErrorResponse.Reason? = null,
        val requestBody: String? = null
    )

    /**
     * Throws if the payload is not a JSON object; existing user_id, session_id or event_age keys
     * are overwritten.
     */
    @Throws(SerializationException::class, IllegalArgumentException::class)
    fun enrichPayload(payload: String, userId: String, sessionId: String, eventAge: Long): String =
        Json.decodeFromString<JsonObject>(payload)
            .let {
                buildJsonObject {
                    it.forEach { entry -> put(entry.key, entry.value) }
                    put("user_id", JsonPrimitive(userId))
                    put("session_id", JsonPrimitive(sessionId))
                    // eventAge is stored as a JSON number, while both ids are strings.
                    put("event_age", JsonPrimitive(eventAge))
                }
            }
            .let { Json.encodeToString(it) }
}
