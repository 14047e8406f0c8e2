package com.velsavio.ulamandroidsdk.event.helper

import com.velsavio.ulamandroidsdk.event.models.DatadogEventName

/**
 * Tracks the start of the SDK's initialisation.
 */
internal class InitializationEventJob {
    init {
        DatadogEventTracker.track(DatadogEventName.Initialization, null, null)
    }
}
