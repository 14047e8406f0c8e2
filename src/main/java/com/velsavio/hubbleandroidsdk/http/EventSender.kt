/*
 * Packs a bulk of queued events into one JSON body for the events endpoint and builds that
 * endpoint's URL. buildBody first rejects a bulk that has no events or a blank API key, secret
 * key, session ID, user ID or app name. It then enriches each event's JSON with user, session and
 * age, and wraps it in a per-event envelope. Events whose enrichment fails are dropped, and null
 * is returned if none survive. The no-argument constructor creates its own HttpClient, the other
 * accepts one, and both pass an EventResponseCodeMapper to EventDispatcher.
 */
package com.velsavio.hubbleandroidsdk.http

import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.datadog.EventResponseCodeMapper
import com.velsavio.hubbleandroidsdk.event.Bulk
import com.velsavio.hubbleandroidsdk.event.EventKey
import com.velsavio.hubbleandroidsdk.logger.LogLevel
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

internal class EventSender : EventDispatcher<Bulk> {

    constructor() : this(HttpClient())

    constructor(httpHandler: HttpClient) : super(EventResponseCodeMapper(), httpHandler)

    override fun buildBody(key: EventKey, bulk: Bulk): String? {
        // Validation reads bulk.key, not the key parameter, and enrichment and the envelope's key
        // field use bulk.key as well.
        if (bulk.events.isEmpty() || bulk.key.apiKey.isBlank() || bulk.key.secretKey.isBlank() || bulk.key.sessionId.isBlank() || bulk.key.userId.isBlank() || bulk.key.appName.isBlank()) {
            Hubble.logger.log(LogLevel.ERROR, "Internal error: failed to create request body due to invalid parameters provided!")
            return null
        }

        val contentJsons: List<JsonObject> = bulk.events.mapNotNull {
            try {
                val jsonContent = enrichPayload(
                    it.jsonContent,
                    bulk.key.userId,
                    bulk.key.sessionId,
                    System.currentTimeMillis() - it.timeCreated
                )
                buildJsonObject {
                    // The timestamp is the send time, read separately for each event, not the time
                    // the event was created.
                    put("timestamp", System.currentTimeMillis())
                    put("schema",it.name)
                    put("key", bulk.key.userId)
                    // The enriched JSON is stored as a string primitive, so it serializes as an
                    // escaped string rather than a nested object.
                    put("data", JsonPrimitive(jsonContent.toString()))
                    put("schemaVersion", it.schemaMetadata.version)
                }
            } catch (ex: SerializationException) {
                Hubble.logger.log(
                    LogLevel.ERROR,
                    "Failed to decode event json content ${it.jsonContent}, SerializationException exception: ${ex.message}"
                )
                null
            } catch (ex: IllegalArgumentException) {
                Hubble.logger.log(
                    LogLevel.ERROR,
                    "Failed to add global properties to event json content ${it.jsonContent}, Exception exception: ${ex.message}"
                )
                null
            }
        }

        // Reached when every event failed enrichment, so an envelope with an empty events array is
        // never returned.
        if (contentJsons.isEmpty()) {
            Hubble.logger.log(LogLevel.ERROR, "Failed to build json from events, there was no event with a valid Json!")
            return null
        }

        // The result has the shape {"version":"1","events":[...]}, with the surviving events in
        // their original order.
        val rawDataJson = buildJsonObject {
            put("version", "1")
            putJsonArray(
                "events"
            ) {
                addAll(contentJsons)
            }
        }

        return try {
            Json.encodeToString(rawDataJson)
        } catch (e: Throwable) {
            null
        }
    }

    override fun recordPayload(body: String) {
        Hubble.logger.log(LogLevel.DEBUG, "Event sent : $body")
    }

    override fun buildPath(key: EventKey): String {
        val endpoint = "events"
        val environment = key.environment
        val appName = key.appName
        val businessUnit = key.businessUnit
        // Host segment is the environment if set, else the business unit, else the app name;
        // a business unit also selects the "v1" path.
        return StringBuilder().run {
            if (!businessUnit.isEmpty()) {
                if (environment.isEmpty()) {
                    append("https://${appName}-orion.${businessUnit}.telemetry.example/v1/")
                } else {
                    append("https://${appName}-orion.${environment}.telemetry.example/v1/")
                }
            } else {
                if (environment.isEmpty()) {
                    append("https://${appName}-orion.${appName}.telemetry.example/")
                } else {
                    append("https://${appName}-orion.${environment}.telemetry.example/")
                }
            }
            append(endpoint)
            toString()
        }
    }
}
