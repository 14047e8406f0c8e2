package com.velsavio.ulamandroidsdk.event.models

import kotlinx.serialization.Serializable

/**
 * A tag of a tracked event, such as its ad format or network.
 */
@Serializable
internal data class DatadogTag(val name: String, val value: String)
