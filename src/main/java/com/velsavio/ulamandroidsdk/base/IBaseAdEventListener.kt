package com.velsavio.ulamandroidsdk.base

/**
 * What happens to an ad once it is shown.
 */
interface IBaseAdEventListener {
    fun onAdShown(adapter: BaseAd)
    fun onAdDismissed(adapter: BaseAd)
    fun onAdClicked(adapter: BaseAd)
    fun onAdShowFailed(adapter: BaseAd, error: Error)
}
