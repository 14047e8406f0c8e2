/*
 * Turns the raw JSON objects of a server response into typed content entries. parseContents reads
 * each object's "type" and builds an ABTest for "test" or an UnknownContent for any other type. It
 * drops objects that lack a needed string field. An object with no type is also counted as a
 * metric and logged as an error before it is dropped.
 */
package com.velsavio.hubbleandroidsdk.event.response

import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.datadog.DatadogClient
import com.velsavio.hubbleandroidsdk.datadog.DatadogMetrics
import com.velsavio.hubbleandroidsdk.logger.LogLevel
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

@Serializable
sealed class ServerContent(
) {
    abstract val name: String
    abstract val value: String
    abstract val type: String

    abstract fun clone(): ServerContent

    companion object {

        /**
         * Returns null for a missing element or for one that does not decode as a string, such as
         * an object or an array, because the decode failure is caught rather than thrown.
         */
        fun parseStringElement(element: JsonElement?): String? {

            if (element == null) return null

            return runCatching {
                Json.decodeFromJsonElement<String>(element)
            }.getOrNull()
        }

        /**
         * Surviving entries keep their input order, and an empty list gives an empty list.
         */
        fun parseContents(contentList: List<JsonObject>): List<ServerContent> {
            return contentList.mapNotNull { jsonObject ->

                val type = parseStringElement(jsonObject["type"])

                // Only the missing-type case records a metric and logs; the ten-percent sample
                // rate applies to the counter alone.
                if (type == null) {
                    DatadogMetrics.recordCounter(
                        eventName = "invalid_event_response",
                        eventTags = listOf(DatadogClient.Tag("reason", "missing_type")),
                        sampleRate = DatadogClient.SampleRate.TenPercent
                    )
                    Hubble.logger.log(
                        level = LogLevel.ERROR,
                        message = "Failed to parse server response. Reason: missing type."
                    )
                    return@mapNotNull null
                }

                if (type == "test") {
                    val name = parseStringElement(jsonObject["name"])
                    val value = parseStringElement(jsonObject["value"])
                    // A test entry without a name or value is dropped silently, with no metric or
                    // log.
                    if (name == null || value == null) return@mapNotNull null
                     ABTest(name = name, value = value)
                } else {
                    val name = parseStringElement(jsonObject["name"])
                    val value = parseStringElement(jsonObject["value"])
                    val type = parseStringElement(jsonObject["type"])
                    // The whole object is kept as JSON text, so fields other than name, value and
                    // type are kept in UnknownContent.content.
                    val rawContent = jsonObject.toString()
                    if (name == null || value == null || type == null) return@mapNotNull null
                    UnknownContent(
                        name = name,
                        value = value,
                        content = rawContent,
                        type = type,
                    )
                }
            }
        }
    }
}
