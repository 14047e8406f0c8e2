/*
 * Declares the ETS tracker contract, a suspending initialize() and trackEvent, alongside the
 * version code and version name constants for ETS.
 */
package com.lorrafen.analytics.ets

import com.lorrafen.PublicApi
import com.lorrafen.analytics.ets.domain.EtsEvent

internal const val ETS_VERSION_CODE = 4

internal const val ETS_VERSION_NAME = "1.3.0"

/**
 * Allows external modules to track application events in the SDK.
 */
@PublicApi
interface EtsTrackerApi {

    suspend fun initialize()

    /**
     * Log an analytics event.
     *
     * @param event an event with data.
     */
    fun trackEvent(event: EtsEvent)

}
