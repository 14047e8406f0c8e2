package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxAdView
import com.velsavio.madsandroidsdk.base.AMediationAdBanner
import com.velsavio.madsandroidsdk.base.AMediationManager
import com.velsavio.madsandroidsdk.base.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.utils.LogMessages
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

/**
 * AppLovin banner backed by a MaxAdView created on load and released in destroyBannerAd.
 */
class AppLovinBanner(placementName: String, adEventListener: IMediationAdBannerEventListener) : AMediationAdBanner(placementName, adEventListener) {

    // Banner Info
    private var adView: MaxAdView? = null

    /**
     * All AppLovin ad types share one singleton manager.
     */
    override val mediationManager: AMediationManager
        get() = AppLovinMediationManager

    private val adListener = AppLovinBannerAdListener(this)

    /**
     * Revenue callbacks are forwarded as impressions in USD using the ad's reported revenue.
     */
    private val revenueListener = MaxAdRevenueListener { ad ->
        handleAdRevenue(this, ad)
    }

    /**
     * Retrieves the banner view of the ad.
     */
    override fun getBannerView(): View? {
        return adView
    }

    /**
     * Loads the banner ad based on the specified parameters.
     * @param parameters The parameters required to load the ad.
     */
    override suspend fun load(parameters: AdLoadParameters) {
        // An empty placement is rejected before any view is created, so adView stays unchanged.
        if (placementName.isEmpty()) {
            // If the placement name is empty, notify the ad load failure
            onAdLoadFailed(MediationAdInfo(), " Invalid placement")
            return
        }

        // MaxAdView needs an Activity; any other context type fails the load.
        val activity = parameters.context as? Activity
        if (activity != null) {
            // Construction or configuration errors are reported as load failures instead of
            // propagating out of the suspend call.
            try {
                val adView = MaxAdView(placementName, activity)

                // New Max Configuration
                refreshTime?.let { time ->
                    adView.setExtraParameter("ad_refresh_seconds", time.toInt().toString())
                }

                // The stored color is a number converted with toInt, so it must fit an Int color
                // value.
                backgroundColor?.let { color ->
                    adView.setBackgroundColor(color.toInt())
                }

                adView.placement = placementName
                adView.setListener(adListener)
                adView.setRevenueListener(revenueListener)
                adView.loadAd()

                // Assigned only after loadAd has been called, so a thrown exception leaves adView
                // unset and isAdReady false.
                this.adView = adView
            } catch (e: Exception) {
                // If an error occurs during ad load, notify the ad load failure with the error message
                onAdLoadFailed(MediationAdInfo(), " Unable to load the Ad from the Mediation. - Error: ${e.message}")
            }
        } else {
            // If no activity is available, notify the ad load failure
            onAdLoadFailed(MediationAdInfo(), " Context not available")
        }
    }

    /**
     * Destroy the current banner ad.
     * This method releases the resources associated with the ad.
     */
    @Synchronized
    override fun destroyBannerAd() {
        // Destroy the ad to release resources
        adView?.destroy()
        // Nulling the reference makes isAdReady false and turns later calls on the view into
        // no-ops.
        adView = null
    }

    /**
     * Set the mediation-specific background color for the banner.
     */
    override fun setMediationBannerBackgroundColor() {
        // Set the background color of the AppLovin banner if it is initialized
        backgroundColor?.let {
            adView?.setBackgroundColor(it.toInt())
        }
    }

    /**
     * Start the auto-refresh functionality of the AppLovin banner.
     * This method enables auto-refresh for the banner ad.
     */
    override fun startAutoRefresh() {
        // Start auto-refresh for the AppLovin banner
        adView?.startAutoRefresh()
    }

    /**
     * Stop the auto-refresh functionality of the AppLovin banner.
     * This method disables auto-refresh for the banner ad.
     */
    override fun stopAutoRefresh() {
        // Stop auto-refresh for the AppLovin banner
        adView?.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        // The extra parameter is set first so the pause takes effect immediately instead of after
        // the current refresh cycle.
        adView?.stopAutoRefresh()
    }

    /**
     * Set the mediation-specific refresh time for the banner.
     */
    override fun setMediationBannerRefreshTime() {
        // Fractional seconds are truncated, e.g. 30.9 becomes 30.
        val time = refreshTime?.toInt()

        if(time != null){
            // Check if the refresh time is within the allowed range
            if (time !in 10..120) {
                // Values outside 10 to 120 seconds are logged and ignored, keeping the previous
                // refresh interval.
                MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.INVALIDREFRESHTIME, getCompletePlacementForLog(currentLoadedAdInfo))
                return
            }

            adView?.setExtraParameter("ad_refresh_seconds", time.toString())
        }
    }

    /**
     * True as soon as loadAd has been issued, not when an ad has actually been received.
     */
    override fun isAdReady(): Boolean {
        // Ready once the ad view has been created
        return adView != null
    }

    companion object {
        /**
         * Internal because only this file's revenue listener calls it.
         */
        internal fun handleAdRevenue(adObject: AppLovinBanner, ad: MaxAd) {
            val adInfo = MediationAdInfo(ad.networkName, ad.networkPlacement, ad.adUnitId)
            val revenue = ad.revenue

            adObject.onAdImpressionRegistered(adInfo, "USD", revenue)
        }
    }
}
