package com.velsavio.hubbleandroidsdk.statemachine

import android.content.Context
import com.velsavio.hubbleandroidsdk.Hubble.EnvironmentProperties
import com.velsavio.hubbleandroidsdk.businesslayer.MatchDelegate

/**
 * Configuration class for Advanced setup (`ConfigurationType.Advanced`)
 *
 * @param [environmentProperties] the environment properties.
 * @param [context] the Android context.
 * @param [matchDelegate] the match delegate, if any.
 * @param [bulkSizeLimit] number of events to send in a same bulk. It is coerced into the allowed limits.
 */
class AdvancedConfiguration @JvmOverloads constructor(
    environmentProperties: EnvironmentProperties,
    context: Context?,
    matchDelegate: MatchDelegate?,
    bulkSizeLimit: Int = 20
) : Configuration(
    environmentProperties,
    context,
    matchDelegate,
    bulkSizeLimit.coerceBulkSizeLimits(),
    ConfigurationType.Advanced
) {

    /**
     * Creates the configuration without a match delegate and with the default bulk size limit.
     */
    constructor(
        environmentProperties: EnvironmentProperties,
        context: Context
    ) : this(
        environmentProperties,
        context,
        null
    )
}
