/*
 * Connects AdColony interstitial and rewarded ads to the callback scheme of GenericAdapter. SDK
 * setup runs inside a block handed to NetworkInitialisationHelper, and loads only send requests.
 * The two listener instances receive the results, store filled ads in one cache keyed by zone ID,
 * and report events as interstitial or rewarded-video according to the format they were built
 * with. Show methods take an ad from that cache, so a load must come before each show. Privacy
 * consent and the user id live in one shared AdColonyAppOptions in the companion, and it is pushed
 * back to the SDK after each change.
 */
package com.velsavio.ads.ulam

import android.util.Log
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.adcolony.sdk.AdColonyZone
import com.velsavio.ads.AdCache
import com.velsavio.ads.NetworkInitialisationHelper
import com.velsavio.ads.ulam.utilities.AdapterInitialisationParametersCompanion
import com.velsavio.ads.ulam.utilities.AdapterLoadParametersCompanion
import com.velsavio.ads.ulam.utilities.AdapterShowParametersCompanion
import com.velsavio.ads.ulam.utilities.AdapterUtils
import com.velsavio.framework.Velsavio
import java.util.NoSuchElementException
import kotlin.jvm.JvmStatic

class AdColonyAdapter : GenericAdapter() {
    /**
     * The format given here is the only thing that decides which GenericAdapter callbacks a
     * listener fires. Both listeners still write into the same cache.
     */
    private var interstitialListener: AdColonyAdapterAdListener = AdColonyAdapterAdListener(AdColonyAdFormat.INTERSTITIAL)
    private var rewardedVideoListener: AdColonyAdapterAdListener = AdColonyAdapterAdListener(AdColonyAdFormat.REWARDED_INTERSTITIAL)
    /**
     * Ads are stored under their zone ID but looked up under the show call's placement ID, so the
     * two must be the same string for a show to find its ad.
     */
    private val cachedAds = AdCache<AdColonyInterstitial>()

    @Synchronized
    fun initializeSDK(initParameters: AdapterInitialisationParametersCompanion): Boolean {
        // This method returns true before the block runs. The init result reaches the framework
        // only through onNetworkSDKInitialised, which is always passed true along with the elapsed
        // seconds.
        NetworkInitialisationHelper.getSharedInstance().queueAdapterInitialisationBlock {
            val initStartTime = System.currentTimeMillis()
            // The shared appOptions is read when configure runs, so privacy settings made before
            // this point go in with the configuration. The zone IDs are spread as varargs.
            AdColony.configure(Velsavio.getActivity(), appOptions, initParameters.getAppKey(), *initParameters.getZoneIds())
            onNetworkSDKInitialised(NETWORK, true, AdapterUtils.timeIntervalInSeconds(initStartTime))
        }
        return true
    }

    fun loadInterstitial(loadParameters: AdapterLoadParametersCompanion): Int {
        // The outcome arrives later through interstitialListener. Requested tells the caller the
        // load is still pending.
        AdColony.requestInterstitial(loadParameters.getPlacementId(), interstitialListener)
        return AdapterUtils.AdLoadState.Requested.value
    }

    fun loadRewardedVideo(loadParameters: AdapterLoadParametersCompanion): Int {
        // A reward listener is set only when none is registered, so any listener already set stays
        // in place. Here rewardedVideoListener serves both as the request listener and the reward
        // listener.
        if (AdColony.getRewardListener() == null) {
            AdColony.setRewardListener(rewardedVideoListener)
        }
        AdColony.requestInterstitial(loadParameters.getPlacementId(), rewardedVideoListener)
        return AdapterUtils.AdLoadState.Requested.value
    }

    fun showInterstitial(showParameters: AdapterShowParametersCompanion): Boolean {
        // A null here means no ad was stored for this placement ID, so no show happens.
        val ad = cachedAds.popAd(showParameters.getPlacementId())
        if (ad == null) {
            Log.e(LOG_TAG, INTERSTITIAL_NOT_LOADED_ERROR)
            return false
        }

        // An expired ad is refused with false. It has already been taken out of the cache by the
        // popAd call above.
        if (ad.isExpired()) {
            Log.w(LOG_TAG, INTERSTITIAL_EXPIRED)
            return false
        }

        ad.show()
        return true
    }

    fun showRewardedVideo(showParameters: AdapterShowParametersCompanion): Boolean {
        val ad = cachedAds.popAd(showParameters.getPlacementId())
        if (ad == null) {
            Log.e(LOG_TAG, REWARDED_VIDEO_NOT_LOADED_ERROR)
            return false
        }

        if (ad.isExpired()) {
            Log.w(LOG_TAG, REWARDED_VIDEO_EXPIRED)
            return false
        }

        // The custom data is the first value of the map's iterator, so with several entries the
        // result depends on the map's ordering. An empty map falls back to an empty string.
        val customData = try {
            showParameters.customParameters.values.iterator().next() as String
        } catch (e: NoSuchElementException) {
            Log.e(LOG_TAG, "Failed to get customData string from CustomParameters map")
            ""
        }

        // This runs before show so that the user id and custom data are in the SDK's app options
        // when the ad opens.
        setServerSideCustomParameters(customUserId, customData)

        ad.show()
        return true
    }

    private enum class AdColonyAdFormat {
        INTERSTITIAL,
        REWARDED_INTERSTITIAL
    }

    /**
     * It is an inner class so it can reach cachedAds and the GenericAdapter callbacks of the
     * enclosing adapter.
     */
    private inner class AdColonyAdapterAdListener(private val adFormat: AdColonyAdFormat) :
        AdColonyInterstitialListener(), AdColonyRewardListener {

        override fun onRequestFilled(adColonyInterstitial: AdColonyInterstitial) {
            when (adFormat) {
                AdColonyAdFormat.INTERSTITIAL -> {
                    cachedAds.storeAd(adColonyInterstitial.zoneID, adColonyInterstitial)
                    onInterstitialLoaded(adColonyInterstitial.zoneID, NETWORK)
                }

                AdColonyAdFormat.REWARDED_INTERSTITIAL -> {
                    cachedAds.storeAd(adColonyInterstitial.zoneID, adColonyInterstitial)
                    onRewardedVideoLoaded(adColonyInterstitial.zoneID, NETWORK)
                }
            }
        }

        override fun onRequestNotFilled(zone: AdColonyZone) {
            when (adFormat) {
                AdColonyAdFormat.INTERSTITIAL -> {
                    onInterstitialFailedToLoad(INTERSTITIAL_NO_FILL_ERROR, zone.zoneID, NETWORK)
                }

                AdColonyAdFormat.REWARDED_INTERSTITIAL -> {
                    onRewardedVideoFailedToLoad(REWARDED_VIDEO_NO_FILL_ERROR, zone.zoneID, NETWORK)
                }
            }
        }

        override fun onExpiring(adColonyInterstitial: AdColonyInterstitial) {
            // The exact instance is removed so that the cache never hands out an ad that has
            // expired. The ad is destroyed only after its expiry has been reported.
            cachedAds.removeAd(adColonyInterstitial.zoneID, adColonyInterstitial)

            when (adFormat) {
                AdColonyAdFormat.INTERSTITIAL -> {
                    onInterstitialExpired(adColonyInterstitial.zoneID, NETWORK)
                }

                AdColonyAdFormat.REWARDED_INTERSTITIAL -> {
                    onRewardedVideoExpired(adColonyInterstitial.zoneID, NETWORK)
                }
            }

            adColonyInterstitial.destroy()
        }

        override fun onOpened(adColonyInterstitial: AdColonyInterstitial) {
            when (adFormat) {
                AdColonyAdFormat.INTERSTITIAL -> {
                    onInterstitialShown(adColonyInterstitial.zoneID, NETWORK)
                }

                AdColonyAdFormat.REWARDED_INTERSTITIAL -> {
                    onRewardedVideoShown(adColonyInterstitial.zoneID, NETWORK)
                }
            }
        }

        /**
         * A closed ad is destroyed. It has no cache entry left because it was taken out when
         * shown.
         */
        override fun onClosed(adColonyInterstitial: AdColonyInterstitial) {
            when (adFormat) {
                AdColonyAdFormat.INTERSTITIAL -> {
                    onInterstitialDismissed(adColonyInterstitial.zoneID, NETWORK)
                }

                AdColonyAdFormat.REWARDED_INTERSTITIAL -> {
                    onRewardedVideoDismissed(adColonyInterstitial.zoneID, NETWORK)
                }
            }

            adColonyInterstitial.destroy()
        }

        override fun onClicked(adColonyInterstitial: AdColonyInterstitial) {
            when (adFormat) {
                AdColonyAdFormat.INTERSTITIAL -> {
                    onInterstitialClicked(adColonyInterstitial.zoneID, NETWORK)
                }

                AdColonyAdFormat.REWARDED_INTERSTITIAL -> {
                    onRewardedVideoClicked(adColonyInterstitial.zoneID, NETWORK)
                }
            }
        }

        /**
         * This does not branch on adFormat, since only rewarded ads raise it. The zone ID comes
         * from the reward, not from a cached ad.
         */
        override fun onReward(reward: AdColonyReward) {
            onRewardedVideoRewarded(reward.zoneID, reward.rewardName, reward.rewardAmount, NETWORK)
        }
    }

    companion object {
        private const val LOG_TAG = "MCAds - AdColony"
        private const val INTERSTITIAL_NO_FILL_ERROR = "AdColony Interstitial no fill"
        private const val REWARDED_VIDEO_NO_FILL_ERROR = "AdColony Rewarded Video no fill"
        private const val INTERSTITIAL_NOT_LOADED_ERROR =
            "Can't show AdColony Interstitial because it's not yet loaded"
        private const val REWARDED_VIDEO_NOT_LOADED_ERROR =
            "Can't show AdColony Rewarded Video because it's not yet loaded"
        private const val INTERSTITIAL_EXPIRED =
            "Can't show AdColony Interstitial because it expired"
        private const val REWARDED_VIDEO_EXPIRED =
            "Can't show AdColony Rewarded Video because it expired"
        private const val NETWORK = "adcolony"
        /**
         * This is shared by every adapter instance, so consent flags and the user id build up here
         * and are all re-sent on each setAppOptions call.
         */
        private val appOptions = AdColonyAppOptions()
        var customUserId: String = ""
            private set

        @JvmStatic
        fun setGDPRDataProtectionPolicy(consent: Boolean) {
            appOptions.setPrivacyFrameworkRequired("GDPR", true)
            // Consent is sent as "1" when given and "0" when refused, and the framework is always
            // marked as required.
            appOptions.setPrivacyConsentString(
                "GDPR",
                if (consent) "1" else "0"
            )
            AdColony.setAppOptions(appOptions)
        }

        @JvmStatic
        fun setCCPADataProtectionPolicy(consent: Boolean) {
            appOptions.setPrivacyFrameworkRequired("CCPA", true)
            appOptions.setPrivacyConsentString(
                "CCPA",
                if (consent) "1" else "0"
            )
            AdColony.setAppOptions(appOptions)
        }

        @JvmStatic
        fun setUserId(userId: String) {
            customUserId = userId
        }
    }

    fun setServerSideCustomParameters(userId: String, customParameters: String) {
        // User id and custom data travel together in AdColony's user id field
        appOptions.setUserID("${userId}___SEP___$customParameters")
        // Applying the options makes the combined id take effect. For example, user id "u42" with
        // custom data "lvl3" gives "u42___SEP___lvl3". This call also re-sends the privacy
        // settings stored in appOptions.
        AdColony.setAppOptions(appOptions)
    }
}
