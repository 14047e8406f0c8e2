package com.velsavio.ulamandroidsdk.configurations.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The bidding tokens of a waterfall request.
 */
@Serializable
data class BiddingInfo(@SerialName("bidding_networks") val biddingNetworks: List<BiddingNetwork>)
