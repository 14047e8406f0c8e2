/*
 * One integer sample with its own tags; tags default to empty when absent from input.
 */
package com.velsavio.hubbleandroidsdk.datadog

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.velsavio.hubbleandroidsdk.datadog.Instance")
internal data class EventInstance (
    val value:Int,
    val tags: List<DatadogClient.Tag> = emptyList(),
) {
    /**
     * The label matches the serial name Instance.
     */
    override fun toString(): String {
        return "Instance(value=$value, tags=$tags)"
    }
}
