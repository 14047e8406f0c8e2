/*
 * Holds the identifiers and credentials for an event stream; events are grouped into bulks per
 * distinct EventKey, with equality comparing all seven fields.
 */
package com.velsavio.hubbleandroidsdk.event

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.velsavio.hubbleandroidsdk.event.Key")
data class EventKey(
    var userId: String,
    val sessionId: String,
    val secretKey: String,
    val apiKey: String,
    val environment: String,
    val appName: String,
    val businessUnit: String = ""
)
