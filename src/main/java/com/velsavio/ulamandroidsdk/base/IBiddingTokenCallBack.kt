package com.velsavio.ulamandroidsdk.base

/**
 * The answer of a bidding network to a request for its bidding token.
 */
interface IBiddingTokenCallBack {
    fun onBiddingTokenAvailable(token: String)
    fun onBiddingTokenFailure(error: String)
}
