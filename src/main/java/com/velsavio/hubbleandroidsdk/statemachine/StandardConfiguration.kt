package com.velsavio.hubbleandroidsdk.statemachine

import android.content.Context
import com.velsavio.hubbleandroidsdk.Hubble.EnvironmentProperties
import com.velsavio.hubbleandroidsdk.businesslayer.MatchDelegate
import com.velsavio.hubbleandroidsdk.businesslayer.SessionDelegate

/**
 * Configuration class for Standard setup (`ConfigurationType.Standard`)
 *
 * @param [environmentProperties] the environment properties.
 * @param [context] the Android context.
 * @param [sessionDelegate] the session delegate.
 * @param [matchDelegate] the match delegate.
 * @param [bulkSizeLimit] number of events to send in a same bulk. It is coerced into the allowed limits.
 */
class StandardConfiguration @JvmOverloads constructor(
    environmentProperties: EnvironmentProperties,
    context: Context?,
    val sessionDelegate: SessionDelegate,
    matchDelegate: MatchDelegate,
    bulkSizeLimit: Int = 20
) : Configuration(
    environmentProperties,
    context,
    matchDelegate,
    bulkSizeLimit.coerceBulkSizeLimits(),
    ConfigurationType.Standard
)
