/*
 * Connects the Audience Network SDK to the shared GenericAdapter callbacks for interstitial and
 * rewarded video ads. Initialization is queued through NetworkInitialisationHelper. Loads
 * requested before the SDK reports itself initialized are parked in static fields, and the init
 * listener replays them. Once the SDK is initialized, loads build SDK ad objects on the Android UI
 * thread, and per-load listeners store loaded ads in cachedAds by placement id and forward events
 * upward. Show methods pop the cached ad by placement id, reject invalidated ones and queue show()
 * on the UI thread.
 */
package com.velsavio.ads.ulam;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.velsavio.ads.AdCache;
import com.velsavio.ads.NetworkInitialisationHelper;
import com.velsavio.ads.ulam.utilities.AdapterInitialisationParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterLoadParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterShowParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterUtils;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class FacebookAdapter extends GenericAdapter {

    public static final String DEBUG_TAG = "MCAds - Facebook";
    private final static String NETWORK  = "facebook";

    /**
     * Set by the load methods while the SDK is uninitialized, and cleared by
     * FacebookInitializationListener just before it replays the parked request.
     */
    private static boolean                     s_loadInterstitialAfterInitialization  = false;
    private static boolean                     s_loadRewardedVideoAfterInitialization = false;

    /**
     * Holds one parked request per ad type, so a second load before initialization overwrites the
     * first and only the latest placement is replayed.
     */
    private static AdapterLoadParametersCompanion s_interstitialLoadParameters  = null;
    private static AdapterLoadParametersCompanion s_rewardedLoadParameters      = null;

    private static boolean s_initialized = false;

    /**
     * Static and shared by every instance. It is written when the queued init block actually runs
     * and read by the init listener to report elapsed seconds.
     */
    private static long    initStartTime;

    //////////////////////////////////////////////////////////////////////////////// Cache

    private AdCache<Ad> cachedAds = new AdCache<>();

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static void setCCPADataProtectionPolicy(boolean selected) {
        // With selected true, an empty options array is passed. Otherwise the "LDU" option is
        // passed along with the two integers below, as given.
        if (selected) {
            AdSettings.setDataProcessingOptions(new String[] {});
        }
        else {
            int levelOfControl = 1;
            int countryCode = 1000;
            AdSettings.setDataProcessingOptions(new String[] { "LDU" }, levelOfControl, countryCode);
        }
    }

    //////////////////////////////////////////////////////////////////////////////// Initialization

    //// Initialization

    public synchronized boolean initializeSDK(AdapterInitialisationParametersCompanion initParameters) {
        // Init is queued only when the SDK is not yet initialized. The method returns true either
        // way, before initialization has finished, so the result says nothing about success.
        if (! AudienceNetworkAds.isInitialized(Velsavio.getActivity())) {
            NetworkInitialisationHelper.getSharedInstance().queueAdapterInitialisationBlock(new Runnable() {
                @Override
                public void run() {
                    // The timer starts when the helper runs the block, not when it is queued, so
                    // the reported interval excludes time spent waiting in the queue.
                    initStartTime = System.currentTimeMillis();

                    AudienceNetworkAds.buildInitSettings(Velsavio.getActivity()).withInitListener(new FacebookInitializationListener()).initialize();
                }
            });
        }

        return true;
    }

    private class FacebookInitializationListener implements AudienceNetworkAds.InitListener {

        @Override
        public void onInitialized(AudienceNetworkAds.InitResult initResult) {
            // The result is reported before any replay. The replay runs even when initialization
            // failed; in that case loadInterstitial or loadRewardedVideo checks isInitialized
            // again and re-parks the request.
            onNetworkSDKInitialised(NETWORK, initResult.isSuccess(), AdapterUtils.timeIntervalInSeconds(initStartTime));

            // These load statements are put here after initalization so that a load requested before the SDK has finished initializing can still be fulfilled.

            if (s_loadInterstitialAfterInitialization &&
                    s_interstitialLoadParameters != null &&
                    !s_interstitialLoadParameters.getPlacementId().isEmpty()) {

                // The flag is cleared and the slot nulled before calling loadInterstitial. If that
                // call re-parks the request, the values it sets survive instead of being wiped
                // afterwards.
                s_loadInterstitialAfterInitialization = false;

                AdapterLoadParametersCompanion interstitialParameters = s_interstitialLoadParameters;
                s_interstitialLoadParameters = null;
                loadInterstitial(interstitialParameters);
            }

            if (s_loadRewardedVideoAfterInitialization &&
                    s_rewardedLoadParameters != null &&
                    !s_rewardedLoadParameters.getPlacementId().isEmpty()) {

                // Same ordering as the interstitial replay, so a re-parked rewarded request is
                // kept.
                s_loadRewardedVideoAfterInitialization = false;

                AdapterLoadParametersCompanion rewardedParameters = s_rewardedLoadParameters;
                s_rewardedLoadParameters = null;
                loadRewardedVideo(rewardedParameters);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////// Loading Video Ads

    //// Loading Interstitials

    public int loadInterstitial(final AdapterLoadParametersCompanion loadParameters) {

        // Postpone the load until the SDK is initialized.

        if (! AudienceNetworkAds.isInitialized(Velsavio.getActivity())) {

            // Returns Requested even though nothing was sent to the SDK, so callers cannot tell a
            // deferred load from a queued one.
            s_loadInterstitialAfterInitialization = true;
            s_interstitialLoadParameters = loadParameters;

            return AdapterUtils.AdLoadState.Requested.getValue();
        }

        // The SDK ad object is created and loaded on the UI thread. The returned value only means
        // the work was queued; the outcome arrives through FacebookInterstitialListener.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {

            @Override
            public void run() {
                // No reference to the new ad is kept here; it is reachable later only if
                // onAdLoaded stores it in cachedAds.
                InterstitialAd interstitialAd = new InterstitialAd(Velsavio.getActivity(), loadParameters.getPlacementId());

                interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new FacebookInterstitialListener()).build());
            }
        });

        return AdapterUtils.AdLoadState.Requested.getValue();
    }

    private class FacebookInterstitialListener implements InterstitialAdListener {

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            GenericAdapter.onInterstitialShown(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // The ad was already popped from cachedAds by showInterstitial, so destroying it here
            // leaves no cached reference behind.
            ad.destroy();
            FacebookAdapter.onInterstitialDismissed(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            ad.destroy();
            // The error is flattened into "code: message"; for example, code 42 with message "x"
            // is reported as "42: x".
            onInterstitialFailedToLoad(adError.getErrorCode() + ": " + adError.getErrorMessage(), ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Cached under the SDK's placement id, which showInterstitial later uses to pop it.
            cachedAds.storeAd(ad.getPlacementId(), ad);
            onInterstitialLoaded(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onAdClicked(Ad ad) {
            onInterstitialClicked(ad.getPlacementId(), NETWORK);
        }
    }

    //// Loading Rewarded Videos

    public int loadRewardedVideo(final AdapterLoadParametersCompanion loadParameters) {
        // Postpone the load until the SDK is initialized.

        if (! AudienceNetworkAds.isInitialized(Velsavio.getActivity())) {
            s_loadRewardedVideoAfterInitialization = true;
            s_rewardedLoadParameters = loadParameters;

            return AdapterUtils.AdLoadState.Requested.getValue();
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {

            @Override
            public void run() {

                RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(Velsavio.getActivity(), loadParameters.getPlacementId());

                // The user id and reward from the load parameters go to the SDK inside the load
                // config.
                RewardData rewardData = new RewardData(
                        loadParameters.getUserId(),
                        loadParameters.getReward()
                );

                // The placement id is passed to the listener because the completion and close
                // callbacks receive no Ad argument.
                rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(new FacebookRewardedVideoListener(loadParameters.getPlacementId())).withRewardData(rewardData).build());
            }
        });

        return AdapterUtils.AdLoadState.Requested.getValue();
    }

    private class FacebookRewardedVideoListener implements RewardedVideoAdListener {

        private String _placementId;
        /**
         * Set in onAdLoaded and destroyed in onRewardedVideoClosed, which relies on the ad having
         * loaded before it can be closed.
         */
        private Ad _ad;

        public FacebookRewardedVideoListener(String placementId) {
            _placementId = placementId;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Rewarded video ad failed to load
            ad.destroy();
            onRewardedVideoFailedToLoad(
                    adError.getErrorCode() + ": " + adError.getErrorMessage(),
                    ad.getPlacementId(),
                    NETWORK
            );
        }

        @Override
        public void onAdLoaded(Ad ad) {
            _ad = ad;
            cachedAds.storeAd(ad.getPlacementId(), ad);
            onRewardedVideoLoaded(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onAdClicked(Ad ad) {
            GenericAdapter.onRewardedVideoClicked(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // For rewarded video, the impression log callback is what reports the ad as shown;
            // interstitials use onInterstitialDisplayed instead.
            GenericAdapter.onRewardedVideoShown(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onRewardedVideoCompleted() {
            // Reported with an empty reward name and an amount of 0; the real reward values went
            // to the SDK through RewardData.
            onRewardedVideoRewarded(_placementId, "", 0, NETWORK);
        }

        @Override
        public void onRewardedVideoClosed() {
            _ad.destroy();
            onRewardedVideoDismissed(_placementId, NETWORK);
        }
    }

    //////////////////////////////////////////////////////////////////////////////// Show Ads

    public boolean showInterstitial(AdapterShowParametersCompanion showParameters) {

        // popAd removes the entry before any check, so an ad that fails the loaded or invalidated
        // test is no longer cached afterwards.
        final InterstitialAd interstitialAd = (InterstitialAd)cachedAds.popAd(showParameters.getPlacementId());
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {

            // An invalidated ad is reported as failed to show, then destroyed, and false is
            // returned.
            if (interstitialAd.isAdInvalidated()) {
                Log.e(DEBUG_TAG, "Trying to show a Facebook Interstitial that has been invalidated!");

                onInterstitialFailedToShow(
                        "Trying to show a Facebook Interstitial that has been invalidated!",
                        showParameters.getPlacementId(),
                        NETWORK
                );

                interstitialAd.destroy();
                return false;
            }

            // Returns true once show() is queued on the UI thread; actual display is confirmed
            // later through onInterstitialDisplayed.
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {

                    interstitialAd.show();
                }
            });

            return true;
        }
        else {
            // The not-ready path only logs and returns false; unlike the invalidated path, it does
            // not call onInterstitialFailedToShow.
            Log.e(DEBUG_TAG, "Trying to show a Facebook Interstitial that is not ready!");
            return false;
        }
    }

    public boolean showRewardedVideo(AdapterShowParametersCompanion showParameters) {

        // Like showInterstitial, the cache entry is removed up front, so each cached rewarded ad
        // can be shown at most once.
        final RewardedVideoAd rewardedVideoAd = (RewardedVideoAd)cachedAds.popAd(showParameters.getPlacementId());
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {

            if (rewardedVideoAd.isAdInvalidated()) {
                Log.e(DEBUG_TAG, "Trying to show a Facebook Rewarded Video that has been invalidated!");

                onRewardedVideoFailedToShow(
                        "Trying to show a Facebook Rewarded Video that has been invalidated!",
                        showParameters.getPlacementId(),
                        NETWORK
                );

                rewardedVideoAd.destroy();
                return false;
            }

            // Display is confirmed later through onLoggingImpression, and closing triggers the
            // destroy in onRewardedVideoClosed.
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {

                    rewardedVideoAd.show();
                }
            });

            return true;
        }
        else {
            // As with interstitials, no failed-to-show callback is sent here; the caller sees only
            // false.
            Log.e(DEBUG_TAG, "Trying to show a Facebook Rewarded Video that is not ready!");

            return false;
        }
    }

}
