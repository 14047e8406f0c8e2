package com.velsavio.ulamandroidsdk.configurations.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A configured network: its app key and its parameters (such as "adapter_name").
 */
@Serializable
data class ConfigurationModel(
    val network: Network,
    @SerialName("app_key") val appKey: String = "",
    val parameters: Map<String, String>? = null
)
