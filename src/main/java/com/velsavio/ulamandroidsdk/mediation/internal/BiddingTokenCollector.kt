package com.velsavio.ulamandroidsdk.mediation.internal

import com.velsavio.ulamandroidsdk.base.BaseSDKBiddingAdapter
import com.velsavio.ulamandroidsdk.configurations.models.BiddingNetwork
import com.velsavio.ulamandroidsdk.configurations.models.Network

import java.util.Timer

/**
 * Gathers the bidding tokens of [adapters] for one waterfall request: once every network has
 * answered, or when its [timer] ends the wait, [callback] gets the tokens it has, once.
 */
internal class BiddingTokenCollector(
    val adapters: Map<Network, BaseSDKBiddingAdapter>,
    val callback: (List<BiddingNetwork>) -> Unit
) {
    val bidTokens = mutableListOf<BiddingNetwork>()
    var timer: Timer? = null

    @Volatile
    var isComplete = false
        private set

    private val answered = mutableSetOf<Network>()

    /**
     * A network's answer: its token, or null when it has none.
     */
    fun onAnswer(network: Network, token: String?) {
        val all = synchronized(this) {
            token?.let { bidTokens += BiddingNetwork(network, it) }
            answered += network
            answered.containsAll(adapters.keys)
        }
        if (all) {
            complete()
        }
    }

    fun complete() {
        val tokens = synchronized(this) {
            if (isComplete) return
            isComplete = true
            bidTokens.toList()
        }
        timer?.cancel()
        callback(tokens)
    }
}
