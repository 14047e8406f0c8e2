/*
 * Content model identified in serialized form by the name ulam_configurations, carrying network
 * configurations as its data and extending BaseContentModel.
 */
package com.velsavio.ulamandroidsdk.configurations.models.v2

import com.velsavio.ulamandroidsdk.configurations.models.BaseContentModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ulam_configurations")
class NetworkConfigurationsContentModel(
    val data: NetworkConfigurations,
) : BaseContentModel()
