/*
 * Adapts one network's bidding-token callbacks to a BiddingTokenCollector for a single ad format.
 * A token and a failure both count as that network's answer, so the collector can finish without
 * waiting for its timer.
 */
package com.velsavio.ulamandroidsdk.mediation.internal

import com.velsavio.ulamandroidsdk.base.AdFormat
import com.velsavio.ulamandroidsdk.base.IBiddingTokenCallBack
import com.velsavio.ulamandroidsdk.configurations.models.Network
import com.velsavio.ulamandroidsdk.shared.logger.LogLevel
import com.velsavio.ulamandroidsdk.utils.UlamLogger

/**
 * Hands a network's bidding token, or its failure, to the collector.
 */
internal class BidTokenCallback(
    private val collector: BiddingTokenCollector,
    private val network: Network,
    private val adFormat: AdFormat
) : IBiddingTokenCallBack {
    override fun onBiddingTokenAvailable(token: String) = collector.onAnswer(network, token)

    override fun onBiddingTokenFailure(error: String) {
        // The failure is logged at error level and then passed on as a null token. This marks the
        // network as answered without adding a token.
        UlamLogger.log(LogLevel.ERROR, "Auction - ${network.value} - no bidding token for $adFormat: $error")
        collector.onAnswer(network, null)
    }
}
