package com.velsavio.ulamandroidsdk.base

/**
 * The networks as the mediation knows them: the class of each one's adapter (an object; a
 * configuration's "adapter_name" replaces it) and whether it bids.
 */
enum class Network2 {
    AdColony,
    AdMob,
    AppLovin,
    BidMachine,
    Facebook,
    Fyber,
    InMobi,
    IronSource,
    Mintegral,
    Tapjoy,
    UnityAds,
    Vungle,
    Unsupported;

    var adapterName: String = "com.velsavio.ulamandroidsdk.${name}AdapterController"
    var isBidding: Boolean = false
}
