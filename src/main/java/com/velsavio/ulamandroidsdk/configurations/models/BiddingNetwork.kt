package com.velsavio.ulamandroidsdk.configurations.models

import kotlinx.serialization.Serializable

/**
 * A bidding network's token, sent with a waterfall request for the server's auction.
 */
@Serializable
data class BiddingNetwork(val network: Network, val token: String)
