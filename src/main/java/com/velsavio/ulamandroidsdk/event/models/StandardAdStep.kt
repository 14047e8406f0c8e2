/*
 * Lists the funnel steps. kotlinx.serialization writes each step under its snake_case @SerialName,
 * not its Kotlin name.
 */
package com.velsavio.ulamandroidsdk.event.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The steps of the ad funnel.
 */
@Serializable
internal enum class StandardAdStep {
    @SerialName("opportunity") Opportunity,
    @SerialName("reward_attribution") RewardAttribution,
    @SerialName("press_button") PressButton
}
