package com.velsavio.hubbleandroidsdk.statemachine

import android.content.Context
import com.velsavio.hubbleandroidsdk.Hubble.EnvironmentProperties
import com.velsavio.hubbleandroidsdk.businesslayer.MatchDelegate

/**
 * The main configuration
 *
 * This is a sealed class in order to be able to differentiate between the [StandardConfiguration]
 * and the [AdvancedConfiguration]
 *
 * @property [environmentProperties] the environment properties
 * @property [context] the Android context
 * @property [matchDelegate] the match delegate, if any
 * @property [bulkSizeLimit] number of events to be sent in the same bulk
 * @property [configurationType] the type of configuration. For internal purposes
 */
sealed class Configuration(
    val environmentProperties: EnvironmentProperties,
    val context: Context?,
    val matchDelegate: MatchDelegate?,
    val bulkSizeLimit: Int,
    internal val configurationType: ConfigurationType
)
