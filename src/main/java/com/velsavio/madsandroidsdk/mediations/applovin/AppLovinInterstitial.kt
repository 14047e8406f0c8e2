/*
 * Adapts an AppLovin MAX interstitial to the SDK's interstitial base class. load creates a
 * MaxInterstitialAd for the placement and attaches this object's event and revenue listeners. show
 * presents it on an Activity, and destroy releases it on the main thread. Readiness comes from the
 * MAX ad's isReady, and revenue callbacks become impression events reported in USD.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.AMediationManager
import com.velsavio.madsandroidsdk.base.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppLovinInterstitial(placementName: String, adEventListener: IMediationAdEventListener) : AMediationAdInterstitial(placementName, adEventListener) {

    // Interstitial Info
    private var interstitialAd: MaxInterstitialAd? = null

    /**
     * Created once per object and attached to every MaxInterstitialAd this object builds, so
     * events from each load reach the same instance.
     */
    private val adListener = AppLovinInterstitialAdListener(this)

    /**
     * In this SAM lambda, this refers to the enclosing AppLovinInterstitial.
     */
    private val revenueListener = MaxAdRevenueListener { ad ->
        handleAdRevenue(this, ad)
    }

    override val mediationManager: AMediationManager
        get() = AppLovinMediationManager

    /**
     * Load the interstitial ad.
     * @param parameters ad load parameters.
     */
    override suspend fun load(parameters: AdLoadParameters) {
        // Uses an empty MediationAdInfo because no network data exists before a load.
        if (placementName.isEmpty()) {
            onAdLoadFailed(MediationAdInfo(), " Invalid placement")

            return
        }

        // Only an Activity is accepted. Any other Context type fails the load.
        val activity = parameters.context as? Activity
        if (activity != null) {
            this.interstitialAd?.destroy()
            val interstitialAd = MaxInterstitialAd(placementName, activity)
            interstitialAd.setListener(adListener)
            interstitialAd.setRevenueListener(revenueListener)
            interstitialAd.loadAd()

            // A second load destroys the previous instance and replaces the reference.
            this.interstitialAd = interstitialAd
        } else {
            onAdLoadFailed(MediationAdInfo(), " Context not available")
        }
    }

    /**
     * Destroy the current interstitial ad.
     */
    override suspend fun destroy() {
        // The reference is also cleared on the main thread, so isAdReady returns false afterwards.
        withContext(Dispatchers.Main) {
            interstitialAd?.destroy()
            interstitialAd = null
        }
    }

    /**
     * Show the loaded interstitial ad.
     * @param parameters ad show parameters.
     */
    override suspend fun show(parameters: AdShowParameters) {
        val activity = parameters.context as? Activity
        if (activity != null) {
            // If nothing has been loaded, this does nothing and no failure event is sent.
            interstitialAd?.showAd(activity)
        } else {
            onAdShowFailed(currentLoadedAdInfo, " Context not available")
        }
    }

    override fun isAdReady(): Boolean {
        // Returns false before any load and after destroy.
        return interstitialAd?.isReady ?: false
    }

    companion object {
        /**
         * Copies the network name, network placement and ad unit id, and passes the raw revenue
         * amount through unchanged.
         */
        fun handleAdRevenue(adObject: AppLovinInterstitial, ad: MaxAd) {
            val adInfo = MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId)
            val revenue = ad.revenue

            adObject.onAdImpressionRegistered(adInfo, "USD", revenue)
        }
    }
}
