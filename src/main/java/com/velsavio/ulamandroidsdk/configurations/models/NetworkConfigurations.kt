package com.velsavio.ulamandroidsdk.configurations.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The networks that the mediation runs.
 */
@Serializable
@SerialName("ulam_configurations")
class NetworkConfigurations(val networks: List<ConfigurationModel> = emptyList()) : BaseContentModel()
