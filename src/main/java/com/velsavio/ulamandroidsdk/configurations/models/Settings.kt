package com.velsavio.ulamandroidsdk.configurations.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The mediation's settings: for interstitials, how many loaded ads the SDK keeps.
 */
@Serializable
@SerialName("ulam_settings")
internal class Settings(val interstitial: Interstitial? = null) : BaseContentModel() {
    @Serializable
    class Interstitial(@SerialName("int_ads_cached") val intAdsCached: Long? = null)
}
