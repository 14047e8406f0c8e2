package com.velsavio.ulamandroidsdk.base

/**
 * The ad formats of the SDK's auctions.
 */
enum class AdFormat {
    Interstitial,
    RewardedVideo
}
