package com.velsavio.ulamandroidsdk.event.models

/**
 * The events the SDK tracks.
 */
internal enum class DatadogEventName {
    Initialization,
    InitializationCompleted,
    Opportunity,
    RewardAttribution,
    PressButton,
    BidTokenRequest,
    AuctionStarted
}
