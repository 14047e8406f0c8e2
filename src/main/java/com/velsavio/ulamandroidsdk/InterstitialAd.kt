package com.velsavio.ulamandroidsdk

import com.velsavio.ulamandroidsdk.base.AdFormat
import com.velsavio.ulamandroidsdk.base.BaseAd
import com.velsavio.ulamandroidsdk.base.IBaseAdEventListener
import com.velsavio.ulamandroidsdk.mediation.AuctionManager
import com.velsavio.ulamandroidsdk.mediation.AuctionType
import com.velsavio.ulamandroidsdk.mediation.ImpressionData
import com.velsavio.ulamandroidsdk.mediation.internal.InternalMediationHolder
import com.velsavio.ulamandroidsdk.parameters.ShowParameters
import com.velsavio.ulamandroidsdk.utils.ContextHolder

/**
 * An interstitial of the mediation, for the game. [loadAd] is answered once the ad pool holds an
 * interstitial (an auction is started when it has none), or when the auction fails; [showAd] shows
 * the pool's first interstitial and takes it out, and the pool is refilled. A shown ad's impression
 * is registered with its line item's price (CPM, USD) as revenue: exact for a bid, the
 * publisher's for a waterfall line item.
 */
class InterstitialAd(private val listener: InterstitialListener) {
    interface InterstitialListener {
        fun onAdLoaded(ad: InterstitialAd)
        fun onAdLoadFailed(ad: InterstitialAd, error: Error)
        fun onAdShown(ad: InterstitialAd)
        fun onAdShowFailed(ad: InterstitialAd, error: Error)
        fun onAdDismissed(ad: InterstitialAd)
        fun onAdClicked(ad: InterstitialAd)
        fun onAdImpressionRegistered(network: String, impressionData: ImpressionData)
    }

    fun loadAd() {
        InternalMediationHolder.adPool.request(AdFormat.Interstitial) { error ->
            if (error == null) listener.onAdLoaded(this) else listener.onAdLoadFailed(this, error)
        }
        AuctionManager.loadAdIfBelowLimit(AdFormat.Interstitial, false)
    }

    fun showAd() {
        val context = ContextHolder.context?.get()
        val ad = context?.let { InternalMediationHolder.adPool.poll(AdFormat.Interstitial) }
        if (context == null || ad == null) {
            listener.onAdShowFailed(this, Error("No interstitial is loaded"))
            return
        }
        ad.eventListener = object : IBaseAdEventListener {
            override fun onAdShown(adapter: BaseAd) {
                listener.onAdShown(this@InterstitialAd)
                val precision = if (adapter.auctionType == AuctionType.Bidding) "exact" else "publisher_defined"
                listener.onAdImpressionRegistered(adapter.network, ImpressionData(adapter.priceFloor / 1000, "USD", precision, adapter.placementId))
            }

            override fun onAdDismissed(adapter: BaseAd) {
                adapter.dispose()
                listener.onAdDismissed(this@InterstitialAd)
            }

            override fun onAdClicked(adapter: BaseAd) = listener.onAdClicked(this@InterstitialAd)

            override fun onAdShowFailed(adapter: BaseAd, error: Error) {
                adapter.dispose()
                listener.onAdShowFailed(this@InterstitialAd, error)
            }
        }
        ad.show(ShowParameters(context))
    }
}
