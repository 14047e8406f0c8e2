/*
 * Runs Facebook bidding and then loads and shows the ads won with those bids. A bid request for a
 * placement builds a BiddingKit bidder, keeps the returned bid in a static field per format and
 * reports its price to native code. The caller then reports win or loss and calls load, which
 * builds the ad on the UI thread from the stored bid payload and caches it per placement; show
 * takes it back out of the cache. Calls must run in the order initializeSDK, bid request, load,
 * show, and because the bid state is static every instance shares the latest bid. The two listener
 * classes forward SDK events to the inherited callbacks, tagged with the network name.
 */
package com.velsavio.ads.ulam;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.velsavio.ads.AdCache;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class FacebookBidderAdapter extends GenericAdapter {
    public static final String DEBUG_TAG = "MCAds - Facebook Bidder";
    private static final String NETWORK = "facebook";
    /**
     * Static, so BiddingKit.init runs at most once per process however many adapter instances call
     * initializeSDK.
     */
    private static boolean s_hasCalledInitOnce = false;
    /**
     * Per instance and keyed by placement id; load fills it before the SDK has finished loading,
     * which is why show must still check isAdLoaded.
     */
    private AdCache<Ad> cachedAds = new AdCache<>();

    /**
     * Written on every initializeSDK call, even after the first, so a later call replaces the key
     * that later bid requests use.
     */
    private static String s_appKey;
    private static BidderWithNotifier s_facebookBidder;
    /**
     * Only the most recent bid per format is kept; each successful bid response overwrites it, and
     * load and notify always use whichever bid is newest.
     */
    private static BidWithNotification s_lastInterstitialBid;
    private static BidWithNotification s_lastRewardedVideoBid;
    private static final String DATADOG_NETWORK_TAG = "facebook_bidder";

    /**
     * Native entry points that receive the outcome of a bid request; a failed request reports a
     * price of 0 with success false.
     */
    protected native static void onBidRequestedInterstitials(double price, boolean success);
    protected native static void onBidRequestedRewardedVideos(double price, boolean success);

    /**
     * With consent it clears the data processing options by passing an empty array; without
     * consent it sets "LDU" together with the two extra numeric arguments.
     */
    public static void setCCPADataProtectionPolicy(boolean hasConsent) {
        if (hasConsent) {
            // User allows the sharing of his data. Process it if needed.
            AdSettings.setDataProcessingOptions(new String[] {});
        } else {
            // User wants to stay private. Limited data use.
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 1, 1000);
        }
    }

    /**
     * Synchronized so two concurrent calls cannot both run BiddingKit.init. It always returns
     * true, and the time reported to onNetworkSDKInitialised covers only the BiddingKit.init call.
     */
    public synchronized boolean initializeSDK(String appKey) {
        s_appKey = appKey;
        if(s_hasCalledInitOnce) {
            return true;
        }
        long startTime = System.currentTimeMillis();
        BiddingKit.init(Velsavio.getActivity());
        onNetworkSDKInitialised(DATADOG_NETWORK_TAG, true, AdapterUtils.timeIntervalInSeconds(startTime));
        s_hasCalledInitOnce = true;
        return true;
    }

    public void getInterstitialBidRequest(final String placementId)
    {
        // Without an app key no bidder can be built, so the request is dropped and no native
        // callback fires at all.
        if(s_appKey == null) {
            Log.e(DEBUG_TAG, "AppKey not set while trying to load a Facebook Bidding Interstitial. Was initialization called?");
            return;
        }

        // A fresh bidder is built for every request and replaces s_facebookBidder; the bidder
        // token is fetched on the calling thread.
        s_facebookBidder = new FacebookBidder.Builder(s_appKey, placementId, FacebookAdBidFormat.INTERSTITIAL, BidderTokenProvider.getBidderToken(Velsavio.getActivity()))
                .buildWithNotifier();

        s_facebookBidder.retrieveBidWithNotificationCompleted(new BidResponseCallback() {
            @Override
            public void handleBidResponse(BidWithNotification bid) {
                // The bid is stored before native code is told, so a load triggered from that
                // callback already finds it.
                s_lastInterstitialBid = bid;
                onBidRequestedInterstitials(bid.getPrice(), true);
            }

            @Override
            public void handleBidResponseFailure(String error){
                onBidRequestedInterstitials(0, false);
            }
        });
    }

    /**
     * Reports the auction result for the last interstitial bid on a new background thread, keeping
     * the calling thread free. The thread reads s_lastInterstitialBid when it runs, not when it is
     * created.
     */
    public void notifyInterstitialBidWin(boolean is_win)
    {
        if (s_lastInterstitialBid != null) {
            if (is_win) {
                Thread notifyWinFacebookBidderWithNotifier = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        s_lastInterstitialBid.notifyWin();
                    }
                });
                notifyWinFacebookBidderWithNotifier.start();
            } else {
                Thread notifyLossFacebookBidderWithNotifier = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        s_lastInterstitialBid.notifyLoss();
                    }
                });
                notifyLossFacebookBidderWithNotifier.start();
            }
        } else {
            Log.e(DEBUG_TAG, "Failed to notify bid, because we don't have reference to any bid.");
        }
    }

    /**
     * Returns RequestFailed (1) at once when no bid has been received; otherwise it returns
     * Requested (0) and the real result arrives later through FacebookInterstitialListener.
     */
    public int loadInterstitial(final String placementId) {
        if (s_lastInterstitialBid == null) {
            Log.e(DEBUG_TAG, "Failed to load interstitial. We don't have any bid to use");
            return AdapterUtils.AdLoadState.RequestFailed.getValue();
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                // The ad is created inside the queued runnable, so construction and loading both
                // happen on the Android UI thread.
                final InterstitialAd interstitialBiddingAd = new InterstitialAd(Velsavio.getActivity(), placementId);

                InterstitialAd.InterstitialLoadAdConfig interstitialBiddingLoadAdConfig =
                        interstitialBiddingAd.buildLoadAdConfig()
                                .withAdListener(new FacebookInterstitialListener())
                                .withBid(s_lastInterstitialBid.getPayload())
                                .build();

                // Cached before loadAd so that the listener's onError can find and remove this
                // exact instance if the load fails.
                cachedAds.storeAd(placementId, interstitialBiddingAd);
                interstitialBiddingAd.loadAd(interstitialBiddingLoadAdConfig);
            }
        });

        return AdapterUtils.AdLoadState.Requested.getValue();
    }

    public boolean showInterstitial(final String placementId) {
        final InterstitialAd interstitialAd = (InterstitialAd)cachedAds.popAd(placementId);
        // A missing or still loading ad fails quietly with false and no failure callback.
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            Log.e(DEBUG_TAG, "Trying to show a Facebook Interstitial that is not ready!");
            if (interstitialAd != null) {
                cachedAds.storeAd(placementId, interstitialAd);
            }
            return false;
        }

        // An invalidated ad is reported through onInterstitialFailedToShow and destroyed, unlike
        // the not-ready case above.
        if (interstitialAd.isAdInvalidated()) {
            Log.e(DEBUG_TAG, "Trying to show a Facebook Interstitial that has been invalidated!");
            onInterstitialFailedToShow("Trying to show a Facebook Interstitial that has been invalidated!", placementId, NETWORK);
            interstitialAd.destroy();
            return false;
        }

        // Needs to be called from the UI thread
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                interstitialAd.show();
            }
        });

        // True only means that show was queued; the actual display is reported later by
        // onInterstitialDisplayed.
        return true;
    }


    /**
     * Same flow as the interstitial bid request, but with the rewarded video format, and the
     * result is kept in s_lastRewardedVideoBid.
     */
    public void getRewardedVideoBidRequest(final String placementId)
    {
        if(s_appKey == null) {
            Log.e(DEBUG_TAG, "AppKey not set while trying to load a Facebook Bidding Interstitial. Was initialization called?");
            return;
        }

        s_facebookBidder = new FacebookBidder.Builder(s_appKey, placementId, FacebookAdBidFormat.REWARDED_VIDEO, BidderTokenProvider.getBidderToken(Velsavio.getActivity()))
                .buildWithNotifier();

        s_facebookBidder.retrieveBidWithNotificationCompleted(new BidResponseCallback() {
            @Override
            public void handleBidResponse(BidWithNotification bid) {
                s_lastRewardedVideoBid = bid;
                onBidRequestedRewardedVideos(bid.getPrice(), true);
            }

            @Override
            public void handleBidResponseFailure(String error){
                onBidRequestedRewardedVideos(0, false);
            }
        });
    }

    /**
     * Reports the auction result for the last rewarded video bid on a new background thread,
     * reading the static bid when the thread runs.
     */
    public void notifyRewardedVideoBidWin(boolean is_win)
    {
        if (s_lastRewardedVideoBid != null) {
            if (is_win) {
                Thread notifyWinFacebookBidderWithNotifier = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        s_lastRewardedVideoBid.notifyWin();
                    }
                });
                notifyWinFacebookBidderWithNotifier.start();
            } else {
                Thread notifyLossFacebookBidderWithNotifier = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        s_lastRewardedVideoBid.notifyLoss();
                    }
                });
                notifyLossFacebookBidderWithNotifier.start();
            }
        } else {
            Log.e(DEBUG_TAG, "Failed to notify bid, because we don't have reference to any bid.");
        }
    }

    /**
     * Returns RequestFailed (1) with no stored bid; otherwise it queues the load and returns
     * Requested (0).
     */
    public int loadRewardedVideo(final String placementId, final String userId, final String customParameter) {
        if (s_lastRewardedVideoBid == null) {
            Log.e(DEBUG_TAG, "Failed to load rewarded video. We don't have any bid to use");
            return AdapterUtils.AdLoadState.RequestFailed.getValue();
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                final RewardedVideoAd rewardedBiddingAd = new RewardedVideoAd(Velsavio.getActivity(), placementId);
                // userId and customParameter travel with the load as RewardData.
                RewardData customRewardData = new RewardData(userId, customParameter);

                RewardedVideoAd.RewardedVideoLoadAdConfig biddingConfig =
                        rewardedBiddingAd.buildLoadAdConfig()
                                .withAdListener(new FacebookRewardedVideoListener(placementId))
                                .withRewardData(customRewardData)
                                .withBid(s_lastRewardedVideoBid.getPayload())
                                .build();

                cachedAds.storeAd(placementId, rewardedBiddingAd);
                rewardedBiddingAd.loadAd(biddingConfig);
            }
        });

        return AdapterUtils.AdLoadState.Requested.getValue();
    }

    /**
     * Same checks as showInterstitial: not ready returns false quietly, while invalidated reports
     * a show failure and destroys the ad.
     */
    public boolean showRewardedVideo(final String placementId) {
        final RewardedVideoAd rewardedVideoAd = (RewardedVideoAd)cachedAds.popAd(placementId);
        if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
            Log.e(DEBUG_TAG, "Trying to show a Facebook Rewarded Video that is not ready!");
            if (rewardedVideoAd != null) {
                cachedAds.storeAd(placementId, rewardedVideoAd);
            }
            return false;
        }

        if (rewardedVideoAd.isAdInvalidated()) {
            Log.e(DEBUG_TAG, "Trying to show a Facebook Rewarded Video that has been invalidated!");
            onRewardedVideoFailedToShow("Trying to show a Facebook Rewarded Video that has been invalidated!", placementId, NETWORK);
            rewardedVideoAd.destroy();
            return false;
        }

        // Needs to be called from the UI thread
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                rewardedVideoAd.show();
            }
        });

        // True means only that show was queued on the UI thread.
        return true;
    }

    /**
     * Reads the placement id from each Ad, so a single listener type serves every placement.
     */
    private class FacebookInterstitialListener implements InterstitialAdListener {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            onInterstitialShown(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // The ad is destroyed before the dismissal is reported, so nothing after this may use
            // it.
            ad.destroy();
            // Qualified with the class name because this listener's own
            // onInterstitialDismissed(Ad) would otherwise hide the adapter's method of the same
            // name.
            FacebookBidderAdapter.onInterstitialDismissed(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // Removes only this ad object from the cache, then reports the error as "code:
            // message" before destroying it.
            cachedAds.removeAd(ad.getPlacementId(), ad);
            onInterstitialFailedToLoad(error.getErrorCode() + ": " + error.getErrorMessage(), ad.getPlacementId(), NETWORK);
            ad.destroy();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            onInterstitialLoaded(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onAdClicked(Ad ad) {
            onInterstitialClicked(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    /**
     * Keeps its own placement id because onRewardedVideoCompleted and onRewardedVideoClosed
     * receive no Ad.
     */
    private class FacebookRewardedVideoListener implements RewardedVideoAdListener {
        private String _placementId;
        private Ad _ad;

        public FacebookRewardedVideoListener(String placementId) {
            _placementId = placementId;
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // Drops the failed ad from the cache and reports the error as "code: message" before
            // destroying it.
            cachedAds.removeAd(ad.getPlacementId(), ad);
            onRewardedVideoFailedToLoad(error.getErrorCode() + ": " + error.getErrorMessage(), ad.getPlacementId(), NETWORK);
            ad.destroy();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            _ad = ad;
            onRewardedVideoLoaded(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onAdClicked(Ad ad) {
            onRewardedVideoClicked(ad.getPlacementId(),NETWORK);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            onRewardedVideoShown(ad.getPlacementId(), NETWORK);
        }

        @Override
        public void onRewardedVideoCompleted() {
            // The reward is always reported with an empty label and an amount of 0.
            onRewardedVideoRewarded(_placementId, "", 0, NETWORK);
        }

        @Override
        public void onRewardedVideoClosed() {
            _ad.destroy();
            onRewardedVideoDismissed(_placementId, NETWORK);
        }
    }
}
