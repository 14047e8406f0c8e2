package com.velsavio.ads.ulam

import android.util.Log
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.velsavio.ads.AdCache
import com.velsavio.ads.ulam.utilities.AdapterInitialisationParametersCompanion
import com.velsavio.ads.ulam.utilities.AdapterLoadParametersCompanion
import com.velsavio.ads.ulam.utilities.AdapterShowParametersCompanion
import com.velsavio.ads.ulam.utilities.AdapterUtils
import com.velsavio.framework.Velsavio

/**
 * Adapter that bridges AppLovin interstitials and rewarded videos to the generic ad callbacks,
 * keeping loaded ads in a per-placement cache until shown.
 */
class AppLovinAdapter : GenericAdapter() {

    companion object {
        private const val LOG_TAG : String = "ULAM - AppLovin"
        private const val INTERSTITIAL_FAILED_TO_LOAD = "AppLovin Interstitial failed to load with code: "
        private const val REWARDED_VIDEO_FAILED_TO_LOAD = "AppLovin Rewarded Video failed to load with code: "
        private const val FAILED_TO_GET_CUSTOM_DATA = "Failed to get customData string from CustomParameters map"
        private const val PLACEMENT_ID_NOT_PRESENT_INTERSTITIAL: String = "Can't create AppLovin Interstitial because we are missing the Placement Id"
        private const val PLACEMENT_ID_NOT_PRESENT_REWARDED: String = "Can't create AppLovin Rewarded Video because we are missing the Placement Id"
        private const val NO_INTERSTITIAL_IN_CACHE = "Failed to find AppLovin interstitial incache"
        private const val NO_REWARDED_VIDEO_IN_CACHE = "Failed to find AppLovin interstitial incache"
        private const val NETWORK: String = "applovin"
        private const val CURRENCY: String = "currency"
        private const val AMOUNT: String = "amount"

        /**
         * Sets whether or not the user has given consent for GDPR data protection.
         *
         * @param consent A boolean specifying whether or not the user has given consent for GDPR data protection
         */
        @JvmStatic
        fun setGDPRDataProtectionPolicy(consent: Boolean) {
            AppLovinPrivacySettings.setHasUserConsent(consent, Velsavio.getActivity())
        }

        /**
         * Sets whether or not the user has given consent for CCPA data protection.
         *
         * @param consent A boolean specifying whether or not the user has given consent for CCPA data protection
         */
        @JvmStatic
        fun setCCPADataProtectionPolicy(consent: Boolean) {
            // CCPA is expressed to AppLovin as "do not sell", which is the inverse of consent:
            // consent true sends false.
            AppLovinPrivacySettings.setDoNotSell(!consent, Velsavio.getActivity())
        }

        /**
         * set User id on the appLovin sdk
         *
         * @param userId user identifier
         */
        @JvmStatic
        fun setUserId(userId: String){
            val sdk = AppLovinSdk.getInstance(Velsavio.getActivity())
            sdk.userIdentifier = userId
        }
    }

    /**
     * Holds loaded interstitial ads keyed by placement id; entries are removed when shown.
     */
    private val cachedInterstitials = AdCache<AppLovinAd>()

    /**
     * Holds preloaded rewarded video wrappers keyed by placement id; entries are removed when
     * shown.
     */
    private val cachedRewardedVideos = AdCache<AppLovinIncentivizedInterstitial>()

    @Synchronized
    fun initializeSDK(initParameters: AdapterInitialisationParametersCompanion) : Boolean {
        val startTime = System.currentTimeMillis()
        // The completion callback runs later, so the init time reported is measured from this call
        // to the moment AppLovin reports it is ready, not to the return below.
        AppLovinSdk.initializeSdk(Velsavio.getActivity()) {
            onNetworkSDKInitialised(NETWORK, true, AdapterUtils.timeIntervalInSeconds(startTime))
        }
        // True means initialisation was started, not that it finished; completion is reported
        // through onNetworkSDKInitialised.
        return true
    }

    /**
     * Loads an AppLovin interstitial ad.
     *
     * @param loadParameters Contains the parameters required to request an ad.
     * @return Returns [AdapterUtils.AdLoadState.Requested] if a request to the ad network has initiated, and [AdapterUtils.AdLoadState.RequestFailed] otherwise.
     */
    fun loadInterstitial(loadParameters: AdapterLoadParametersCompanion): Int {
        // A null or empty placement id would give no usable cache key, so the load is refused
        // before any network request.
        if (loadParameters.placementId.isNullOrEmpty()) {
            Log.e(LOG_TAG, PLACEMENT_ID_NOT_PRESENT_INTERSTITIAL)
            return AdapterUtils.AdLoadState.RequestFailed.value
        }

        val sdk = AppLovinSdk.getInstance(Velsavio.getActivity())
        // The request is not tied to the placement id; the id is only used as the cache key when
        // the ad arrives, so two loads for one placement store two ads under the same key.
        sdk.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, object : AppLovinAdLoadListener {
            override fun adReceived(ad: AppLovinAd) {
                cachedInterstitials.storeAd(loadParameters.placementId, ad)
                onInterstitialLoaded(loadParameters.placementId, NETWORK)
            }

            override fun failedToReceiveAd(errorCode: Int) {
                onInterstitialFailedToLoad(
                    "$INTERSTITIAL_FAILED_TO_LOAD$errorCode",
                    loadParameters.placementId,
                    NETWORK
                )
            }
        })
        // Requested only means the request was sent; the result arrives later through
        // onInterstitialLoaded or onInterstitialFailedToLoad.
        return AdapterUtils.AdLoadState.Requested.value
    }

    /**
     * Loads an AppLovin rewarded video ad.
     *
     * @param loadParameters Contains the parameters required to request an ad.
     * @return Returns [AdapterUtils.AdLoadState.Requested] if a request to the ad network has initiated, and [AdapterUtils.AdLoadState.RequestFailed] otherwise.
     */
    fun loadRewardedVideo(loadParameters: AdapterLoadParametersCompanion): Int {
        if (loadParameters.placementId.isNullOrEmpty()) {
            Log.e(LOG_TAG, PLACEMENT_ID_NOT_PRESENT_REWARDED)
            return AdapterUtils.AdLoadState.RequestFailed.value
        }

        val rewardedAd = AppLovinIncentivizedInterstitial.create(Velsavio.getActivity())
        rewardedAd.preload(object : AppLovinAdLoadListener {
            override fun adReceived(ad: AppLovinAd) {
                // The cached object is the incentivized wrapper created above, not the received
                // ad, because show must be called on the wrapper that did the preload.
                cachedRewardedVideos.storeAd(loadParameters.placementId, rewardedAd)
                onRewardedVideoLoaded(loadParameters.placementId, NETWORK)
            }

            override fun failedToReceiveAd(errorCode: Int) {
                onRewardedVideoFailedToLoad(
                    "${REWARDED_VIDEO_FAILED_TO_LOAD}$errorCode",
                    loadParameters.placementId,
                    NETWORK
                )
            }
        })
        return AdapterUtils.AdLoadState.Requested.value
    }

    /**
     * Shows an AppLovin interstitial ad.
     *
     * This method should only be called if an interstitial ad has been loaded for the given placement ID and is present in the cache.
     *
     * @param showParameters Contains the parameters required to display an ad.
     * @return Returns `true` if the request to show an ad was successful or `false` otherwise.
     */
    fun showInterstitial(showParameters: AdapterShowParametersCompanion): Boolean {
        if (showParameters.placementId.isNullOrEmpty()) {
            Log.e(LOG_TAG, PLACEMENT_ID_NOT_PRESENT_INTERSTITIAL)
            return false
        }

        // Checked before popping so an empty cache is reported as a failed show instead of
        // reaching popAd.
        if (!cachedInterstitials.hasAds(showParameters.placementId)) {
            Log.e(LOG_TAG, NO_INTERSTITIAL_IN_CACHE)
            return false
        }

        // Popping removes the ad from the cache, so each loaded interstitial can be shown at most
        // once and a new load is needed before the next show.
        val ad = cachedInterstitials.popAd(showParameters.placementId)

        val sdk = AppLovinSdk.getInstance (Velsavio.getActivity())
        // A new display object is created for every show so its listeners report against this
        // call's placement id.
        val interstitial = AppLovinInterstitialAd.create(sdk, Velsavio.getActivity())
        interstitial.setAdClickListener() { _ ->
            onInterstitialClicked(showParameters.placementId, NETWORK)
        }

        interstitial.setAdDisplayListener(object : AppLovinAdDisplayListener {
            override fun adDisplayed(ad: AppLovinAd) {
                onInterstitialShown(showParameters.placementId, NETWORK)
            }

            override fun adHidden(ad: AppLovinAd) {
                onInterstitialDismissed(showParameters.placementId, NETWORK)
            }
        })
        interstitial.showAndRender(ad)
        return true
    }

    /**
     * Shows an AppLovin rewarded video.
     *
     * This method should only be called if a rewarded video ad has been loaded for the given placement ID and is present in the cache.
     *
     * @param showParameters Contains the parameters required to display an ad.
     * @return Returns `true` if the request to show an ad was successful or `false` otherwise.
     */
    fun showRewardedVideo(showParameters: AdapterShowParametersCompanion): Boolean {
        if (showParameters.placementId.isNullOrEmpty()) {
            Log.e(LOG_TAG, PLACEMENT_ID_NOT_PRESENT_REWARDED)
            return false
        }

        if (!cachedRewardedVideos.hasAds(showParameters.placementId)) {
            Log.e(LOG_TAG, NO_REWARDED_VIDEO_IN_CACHE)
            return false
        }

        val interstitial: AppLovinIncentivizedInterstitial = cachedRewardedVideos.popAd(showParameters.placementId)
        // The ad is already popped from the cache before this readiness check, so a video that is
        // not ready is dropped without being shown and the method returns false.
        if(interstitial.isAdReadyToDisplay){
            interstitial.show(Velsavio.getActivity(), object : AppLovinAdRewardListener {

                // The quota, rejection and validation failure outcomes are not passed on, so no
                // reward callback fires in those cases.
                override fun userOverQuota(ad: AppLovinAd?, response: MutableMap<String, String>?) {
                }

                override fun userRewardRejected(
                    ad: AppLovinAd?,
                    response: MutableMap<String, String>?
                ) {
                }

                override fun validationRequestFailed(ad: AppLovinAd?, errorCode: Int) {
                }

                override fun userRewardVerified(ad: AppLovinAd, response: MutableMap<String, String>) {

                    // The reward is only forwarded with real values when both keys are present;
                    // otherwise the user is still rewarded with an empty currency and an amount of
                    // 0.
                    if (response.containsKey(CURRENCY) && response.containsKey(AMOUNT)){
                        // The amount string is parsed with toInt, so a value that is not a whole
                        // number throws here inside the reward callback.
                        onRewardedVideoRewarded(showParameters.placementId, response[CURRENCY], response[AMOUNT]!!.toInt(), NETWORK)
                    }else{
                        onRewardedVideoRewarded(showParameters.placementId, "", 0, NETWORK)
                    }
                }
            }, null, object : AppLovinAdDisplayListener {

                override fun adDisplayed(ad: AppLovinAd) {
                    onRewardedVideoShown(showParameters.placementId, NETWORK)
                }

                override fun adHidden(ad: AppLovinAd) {
                    onRewardedVideoDismissed(showParameters.placementId, NETWORK)
                }
            }) { _ ->
                onRewardedVideoClicked(showParameters.placementId, NETWORK )
            }
        } else {
            return false
        }
        return true
    }
}
