package com.velsavio.ulamandroidsdk.event.helper

import com.velsavio.ulamandroidsdk.event.models.DatadogEventName

/**
 * Tracks the end of the SDK's initialisation.
 */
internal class InitializationCompletedEventJob {
    init {
        DatadogEventTracker.track(DatadogEventName.InitializationCompleted, null, null)
    }
}
