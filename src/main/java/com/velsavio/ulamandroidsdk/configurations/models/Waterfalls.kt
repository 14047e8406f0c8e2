/*
 * Holds optional interstitial and rewarded-video line-item lists under the serial name
 * ulam_waterfall; each list stays null when its key is absent.
 */
package com.velsavio.ulamandroidsdk.configurations.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("ulam_waterfall")
@Serializable
class Waterfalls(
    @SerialName("interstitials") val interstitials: List<WaterfallLineItemModel>? = null,
    @SerialName("rewarded_video") val rewardedVideo: List<WaterfallLineItemModel>? = null
)  : BaseContentModel()
