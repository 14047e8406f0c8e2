package com.velsavio.hubbleandroidsdk.datadog

import kotlinx.serialization.Serializable

/**
 * An event to be reported.
 *
 * @property name String containing name of the event.
 * @property type Type of the metric that will be reported.
 * @property instances List of instances for a specific event.
 */
@Serializable
internal data class Event(
    val name: String,
    val type: String,
    val instances: List<EventInstance>
)
