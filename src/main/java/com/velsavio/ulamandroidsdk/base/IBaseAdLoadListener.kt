package com.velsavio.ulamandroidsdk.base

/**
 * The result of an ad's load.
 */
interface IBaseAdLoadListener {
    fun onAdLoaded(adapter: BaseAd)
    fun onAdLoadFailed(adapter: BaseAd, error: Error)
}
