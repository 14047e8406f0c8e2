package com.velsavio.ulamandroidsdk.configurations.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The ad type a waterfall is asked for.
 */
@Serializable
enum class AdType {
    @SerialName("interstitial") Interstitial,
    @SerialName("rewarded_video") RewardedVideo
}
