/*
 * Groups the waterfall configurations for interstitial and rewarded video ads; each defaults to
 * null when its key is missing.
 */
package com.velsavio.ulamandroidsdk.configurations.models.v2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class Waterfalls(
    val interstitials: WaterfallModel? = null,
    @SerialName("rewarded_video")
    val rewardedVideo: WaterfallModel? = null
)
