package com.velsavio.ulamandroidsdk.configurations

import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.event.response.ErrorResponse
import com.velsavio.hubbleandroidsdk.event.response.SuccessResponse
import com.velsavio.hubbleandroidsdk.event.response.UnknownContent
import com.velsavio.hubbleandroidsdk.http.SchemaMetadata
import com.velsavio.ulamandroidsdk.base.ConfigurationListener
import com.velsavio.ulamandroidsdk.configurations.models.BaseContentModel
import com.velsavio.ulamandroidsdk.configurations.models.Settings
import com.velsavio.ulamandroidsdk.configurations.models.json
import com.velsavio.ulamandroidsdk.shared.logger.LogLevel
import com.velsavio.ulamandroidsdk.utils.UlamLogger

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * The mediation's line to the game maker's server, which it reaches through Hubble (set up by the
 * game, with its user): the configuration (the networks and the settings) is server content of the
 * schema of [ConfigurationType.Configurations], and a request such as a waterfall request is an
 * event of its type's schema, answered with content. Each content item, told apart by its "type",
 * goes to the listeners.
 */
object ConfigurationManager {
    enum class ConfigurationType(val schema: String) {
        Configurations("ulam_configurations"),
        WaterfallRequest("ulam_waterfall_request")
    }

    internal var settings: Settings? = null
        private set

    private val listeners = CopyOnWriteArrayList<ConfigurationListener>()

    /**
     * Registers the listener and asks the server for the configuration.
     */
    internal fun initialize(listener: ConfigurationListener) {
        listeners += listener
        Hubble.requestServerContent(schemaMetadata = SchemaMetadata(ConfigurationType.Configurations.schema, "1")) { response ->
            if (response is ErrorResponse) {
                UlamLogger.log(LogLevel.ERROR, "Configurations - The configuration was not received: ${response.reason}")
            }
            (response as? SuccessResponse)?.contents?.filterIsInstance<UnknownContent>()?.forEach {
                update(ConfigurationType.Configurations, it.content)
            }
        }
    }

    /**
     * Sends a request to the server; the content of its answer goes to the listeners.
     */
    fun send(type: ConfigurationType, payload: String) {
        Hubble.sendEvent(payload, SchemaMetadata(type.schema, "1"), rawResponseHandler = { body, statusCode ->
            val contents = runCatching { json.parseToJsonElement(body).jsonObject.getValue("content").jsonArray }.getOrNull()
            if (contents == null) {
                UlamLogger.log(LogLevel.ERROR, "Configurations - No answer to the ${type.name} request: $statusCode")
            }
            contents?.forEach { update(type, it.toString()) }
        })
    }

    private fun update(type: ConfigurationType, content: String) {
        val data = try {
            json.decodeFromString<BaseContentModel>(content)
        } catch (exception: IllegalArgumentException) {
            UlamLogger.log(LogLevel.ERROR, "Configurations - Content not understood: $content\n${exception.message}")
            return
        }
        if (data is Settings) {
            settings = data
        }
        listeners.forEach { it.onConfigurationUpdated(type, data) }
    }
}
