/*
 * Serializable integer metric whose tags default to null when absent from input.
 */
package com.velsavio.ulamandroidsdk.event.models

import kotlinx.serialization.Serializable

@Serializable
internal data class DatadogEventMetric(val tags: List<DatadogTag>? = null, val value: Int)
