package com.velsavio.ulamandroidsdk.configurations.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

/**
 * The content that the server sends to the SDK, told apart by its "type".
 */
@Serializable
abstract class BaseContentModel

/**
 * How the SDK reads and writes the server's content and its requests.
 */
val json = Json {
    ignoreUnknownKeys = true
    serializersModule = SerializersModule {
        polymorphic(BaseContentModel::class) {
            subclass(NetworkConfigurations::class)
            subclass(Settings::class)
            subclass(Waterfalls::class)
        }
    }
}
