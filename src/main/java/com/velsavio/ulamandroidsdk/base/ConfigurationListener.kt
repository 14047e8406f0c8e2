package com.velsavio.ulamandroidsdk.base

import com.velsavio.ulamandroidsdk.configurations.ConfigurationManager.ConfigurationType
import com.velsavio.ulamandroidsdk.configurations.models.BaseContentModel

/**
 * Told of each configuration that comes from the server, with the request type it answers.
 */
interface ConfigurationListener {
    fun onConfigurationUpdated(configurationsType: ConfigurationType, data: BaseContentModel?)
}
