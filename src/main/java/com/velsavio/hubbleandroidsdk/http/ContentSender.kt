/*
 * Turns a server content request into a JSON POST body and a target URL, supplying the body,
 * logging and path hooks that EventDispatcher declares. The body is the request with its data
 * enriched by the key's user and session IDs and then encoded with the default Json. The URL comes
 * from the key's app name, environment and business unit.
 */
package com.velsavio.hubbleandroidsdk.http

import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.datadog.DatadogContentFormatter
import com.velsavio.hubbleandroidsdk.event.EventKey
import com.velsavio.hubbleandroidsdk.logger.LogLevel
import com.velsavio.hubbleandroidsdk.servercontent.request.ServerContentRequest
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class ContentSender : EventDispatcher<ServerContentRequest>(DatadogContentFormatter()) {
    override fun buildBody(key: EventKey, serverContentRequest: ServerContentRequest): String? {
        return try {
            val jsonContent = enrichPayload(
                serverContentRequest.data,
                key.userId,
                key.sessionId,
                0L
            )
            val finalContent = serverContentRequest.withData(jsonContent)
            Json.encodeToString(finalContent)
        } catch (e: Throwable) {
            null
        }
    }

    override fun recordPayload(body: String) {
        // Logs the whole encoded body at DEBUG level.
        Hubble.logger.log(LogLevel.DEBUG, "Content requested : $body")
    }

    override fun buildPath(key: EventKey): String {
        val endpoint = "data"
        val environment = key.environment
        val appName = key.appName
        val businessUnit = key.businessUnit

        // Host segment is the environment if set, else the business unit, else the app name;
        // a business unit also selects the "v1" path.
        return StringBuilder().run {
            if (businessUnit.isNotEmpty()) {
                if (environment.isEmpty()) {
                    append("https://${appName}-cassio.${businessUnit}.telemetry.example/v1/")
                } else {
                    append("https://${appName}-cassio.${environment}.telemetry.example/v1/")
                }
            } else {
                if (environment.isEmpty()) {
                    append("https://${appName}-cassio.${appName}.telemetry.example/")
                } else {
                    append("https://${appName}-cassio.${environment}.telemetry.example/")
                }
            }
            append(endpoint)
            toString()
        }
    }
}
