package com.velsavio.ulamandroidsdk.event.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The ad type of an interstitial's funnel step.
 */
@Serializable
internal enum class StandardAdType {
    @SerialName("interstitial") Interstitial
}
