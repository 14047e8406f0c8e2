/*
 * Enumerates four ad format categories, with no wire names or custom serializer attached.
 */
package com.velsavio.ulamandroidsdk.event.models

internal enum class DatadogAdFormat {
    Banners, Interstitials, OfferWalls, RewardedVideos
}
