/*
 * Adapts an AppLovin MAX rewarded ad to the SDK's rewarded video base class. load obtains a
 * MaxRewardedAd through getInstance and attaches this object's event and revenue listeners. show
 * presents it on an Activity with optional custom data, and destroy releases it on the main
 * thread. Readiness comes from the MAX ad's isReady, and revenue callbacks become impression
 * events reported in USD.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.AMediationManager
import com.velsavio.madsandroidsdk.base.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppLovinRewardedVideo(placementName: String, adEventListener: IMediationAdRewardedVideoEventListener) : AMediationAdRewardedVideo(placementName, adEventListener) {

    // RewardedVideo Info
    private var rewardedAd: MaxRewardedAd? = null

    /**
     * Created once per object and reused for every load, so all callbacks route back to this
     * instance.
     */
    private val adListener = AppLovinRewardedAdListener(this)

    /**
     * In this SAM lambda, this refers to the enclosing AppLovinRewardedVideo.
     */
    private val revenueListener = MaxAdRevenueListener { ad ->
        handleAdRevenue(this, ad)
    }

    override val mediationManager: AMediationManager
        get() = AppLovinMediationManager

    /**
     * Load the rewarded video ad.
     * @param parameters ad load parameters.
     */
    override suspend fun load(parameters: AdLoadParameters) {
        // Uses an empty MediationAdInfo because no network data exists yet.
        if (placementName.isEmpty()) {
            onAdLoadFailed(MediationAdInfo(), " Invalid placement")

            return
        }

        // A non-Activity Context fails the load with "Context not available".
        val activity = parameters.context as? Activity
        if (activity != null) {
            // Obtained from getInstance rather than constructed, and no earlier instance is
            // destroyed before the reference is replaced.
            val rewardedAd = MaxRewardedAd.getInstance(placementName, activity)
            rewardedAd.setListener(adListener)
            rewardedAd.setRevenueListener(revenueListener)
            rewardedAd.loadAd()
            this.rewardedAd = rewardedAd
        } else {
            onAdLoadFailed(MediationAdInfo(), " Context not available")
        }
    }

    /**
     * Destroy the current rewarded video ad.
     */
    override suspend fun destroy() {
        // Clearing the reference on the main thread makes isAdReady return false afterwards.
        withContext(Dispatchers.Main) {
            rewardedAd?.destroy()
            rewardedAd = null
        }
    }

    /**
     * Show the loaded rewarded video ad.
     * @param parameters ad show parameters.
     */
    override suspend fun show(parameters: AdShowParameters) {
        val activity = parameters.context as? Activity
        if (activity != null) {
            // The custom data is the first value in the map's iteration order, or null when the
            // map is absent or empty. Nothing happens if no ad has been loaded.
            rewardedAd?.showAd(placementName, parameters.customParameters?.values?.firstOrNull(), activity)
        } else {
            onAdShowFailed(currentLoadedAdInfo, " Context not available")
        }
    }

    override fun isAdReady(): Boolean {
        // Returns false before any load and after destroy.
        return rewardedAd?.isReady ?: false
    }

    companion object {
        /**
         * Builds the ad info from the MAX ad's network fields and reports the revenue amount
         * unchanged as USD.
         */
        internal fun handleAdRevenue(adObject: AppLovinRewardedVideo, ad: MaxAd) {
            val adInfo = MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId)
            val revenue = ad.revenue

            adObject.onAdImpressionRegistered(adInfo, "USD", revenue)
        }
    }
}
