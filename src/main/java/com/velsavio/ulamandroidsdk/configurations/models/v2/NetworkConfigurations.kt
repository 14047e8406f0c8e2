/*
 * Wraps a list of ConfigurationModel entries under the serialized key configurations.
 */
package com.velsavio.ulamandroidsdk.configurations.models.v2

import com.velsavio.ulamandroidsdk.configurations.models.ConfigurationModel
import kotlinx.serialization.Serializable

@Serializable
class NetworkConfigurations(
    val configurations: List<ConfigurationModel>,
)
