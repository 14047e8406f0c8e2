package com.velsavio.ulamandroidsdk.base

/**
 * The adapter of a network that bids: it also gives the bidding token sent with a waterfall request.
 */
abstract class BaseSDKBiddingAdapter : BaseSDKWaterfallAdapter() {
    abstract fun getBiddingTokenAsync(listener: IBiddingTokenCallBack)
}
