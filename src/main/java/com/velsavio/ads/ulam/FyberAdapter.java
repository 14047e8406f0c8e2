/*
 * Bridges the Inneractive (Fyber) ad SDK to the native callbacks declared in GenericAdapter, for
 * interstitials and rewarded videos. initializeSDK queues SDK start-up; a load asked for before
 * start-up succeeds is parked in static fields and replayed by onInitializationSuccess, or failed
 * once retries run out. A load creates an ad spot, stores it in the static AdCache under its
 * placement id and requests the ad on the Android UI thread; a show pops that spot and displays
 * it. A per-spot FyberAdSpotListener turns SDK callbacks into native events for its format.
 */
package com.velsavio.ads.ulam;

import android.os.Handler;
import android.util.Log;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;
import com.velsavio.ads.AdCache;
import com.velsavio.ads.NetworkInitialisationHelper;
import com.velsavio.ads.ulam.utilities.AdapterInitialisationParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterLoadParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterShowParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterUtils;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

/**
 * All state is static, so every instance shares one initialisation status, retry count, ad cache
 * and set of pending loads.
 */
public class FyberAdapter extends GenericAdapter {

    private static final String NETWORK = "fyber";
    /**
     * Set only by onInitializationSuccess; until then loads are parked instead of sent to the SDK.
     */
    private static boolean s_initialized;
    /**
     * Counts failed retryable attempts since the last success or give-up; it drives both the retry
     * limit and the backoff delay.
     */
    private static int s_initializationRetries;
    /**
     * Holds one ad spot per placement id from load until show pops it or a failed request removes
     * it.
     */
    private static AdCache<InneractiveAdSpot> s_adCache = new AdCache<>();
    /**
     * Only one pending load per format is remembered: a second load before start-up replaces the
     * stored parameters.
     */
    private static boolean s_loadInterstitialAfterInitialization;
    private static boolean s_loadRewardedVideoAfterInitialization;
    private static AdapterLoadParametersCompanion s_interstitialloadParameters;
    private static AdapterLoadParametersCompanion s_rewardedVideoloadParameters;
    public static final String DEBUG_TAG = "MCAds - Fyber";


    /**
     * Consent is passed straight to the SDK; nothing is stored here, so it applies to whatever the
     * SDK does afterwards.
     */
    public static void setGDPRDataProtectionPolicy(boolean value)  {InneractiveAdManager.setGdprConsent(value);}

    /**
     * Chooses one of two fixed US privacy strings from the flag and hands it to the SDK.
     */
    public static void setCCPADataProtectionPolicy(boolean value) {InneractiveAdManager.setUSPrivacyString(value?"1YNN":"1YYN");}

    /**
     * Enabled debug logging lowers the SDK level to Log.DEBUG; otherwise it is held at Log.INFO.
     */
    public static void setLoggingDebug(boolean enabled) {
        if (enabled) {
            InneractiveAdManager.setLogLevel(Log.DEBUG);
        } else {
            InneractiveAdManager.setLogLevel(Log.INFO);
        }
    }

    public static void setUserId(String userUD) { InneractiveAdManager.setUserId(userUD);}


//*************************************************************************************************
//*  Initialisation
//*************************************************************************************************
    private void onInitializationFailed(final AdapterInitialisationParametersCompanion initParameters,final String message, final boolean shouldRetry, final double initTimeSeconds) {
        // Reported on every failure, retried or not, so the native side may see several
        // unsuccessful results in one start-up.
        onNetworkSDKInitialised(NETWORK, false, initTimeSeconds);
        // Non-retryable failures stop here, after the report, leaving the retry count and
        // pending-load fields as they are.
        if (shouldRetry == false) {
            return;
        }
        // Prefix increment: failures one to seven each schedule a retry, and the eighth failure
        // (count 8) gives up, so at most eight attempts are made.
        if((++s_initializationRetries) < 8) {
            Log.e(DEBUG_TAG, "Unable to initialize Fyber SDK: " + message + " - Retrying...");
            // new Handler() binds to the looper of the thread it is built on, so it is built
            // inside the event queued to the Main context rather than on the SDK callback thread.
            Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                public void run() {
                    // The delay grows with the retry count just incremented, so later retries wait
                    // longer.
                    final long delay = AdapterUtils.calculateExponentialBackoffDelay(s_initializationRetries);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {initializeSDK(initParameters);}
                    },delay);
                }
            });
        } else {
            Log.e(DEBUG_TAG, "Fyber SDK Initialization failed - " + message);
            // Reset so a later initializeSDK call gets the full retry budget again.
            s_initializationRetries = 0;
            if (s_loadInterstitialAfterInitialization) {
                // A parked load is failed only if its parameters and placement id exist; an empty
                // id gets no callback, but the flag is still cleared.
                if (s_interstitialloadParameters != null && !s_interstitialloadParameters.getPlacementId().isEmpty()) {
                    onInterstitialFailedToLoad(message, s_interstitialloadParameters.getPlacementId(), NETWORK);
                }
                s_loadInterstitialAfterInitialization = false;
            }
            if (s_loadRewardedVideoAfterInitialization) {
                if (s_rewardedVideoloadParameters != null && !s_rewardedVideoloadParameters.getPlacementId().isEmpty()) {
                    onRewardedVideoFailedToLoad(message, s_rewardedVideoloadParameters.getPlacementId(), NETWORK);
                }
                s_loadRewardedVideoAfterInitialization = false;
            }
        }
    }

    private void onInitializationSuccess(final double initTimeSeconds){
        onNetworkSDKInitialised(NETWORK,true,initTimeSeconds);
        Log.d(DEBUG_TAG, "Fyber SDK Initialization finished!");
        // s_initialized is set before the parked loads are replayed, so loadInterstitial and
        // loadRewardedVideo below send real requests instead of parking them again.
        s_initializationRetries = 0;
        s_initialized = true;
        // The flag is cleared first so the parked load is replayed only once.
        if (s_loadInterstitialAfterInitialization){
            s_loadInterstitialAfterInitialization = false;
            loadInterstitial(s_interstitialloadParameters);
        }
        if (s_loadRewardedVideoAfterInitialization) {
            s_loadRewardedVideoAfterInitialization = false;
            loadRewardedVideo(s_rewardedVideoloadParameters);
        }
    }

    /**
     * Returns true as soon as start-up is queued, not when it succeeds; the outcome arrives later
     * through onNetworkSDKInitialised.
     */
    synchronized public boolean initializeSDK(final AdapterInitialisationParametersCompanion initParameters) {
        // Once start-up has succeeded, further calls do nothing.
        if (s_initialized) {
            return true;
        }
        // Start-up runs as a block queued with the shared NetworkInitialisationHelper instead of
        // directly on the caller's thread.
        NetworkInitialisationHelper.getSharedInstance().queueAdapterInitialisationBlock(new Runnable() {
            @Override
            public void run() {
                // Captured before initialize so each status branch can report how long start-up
                // took.
                final long startInitTime = System.currentTimeMillis();
                InneractiveAdManager.initialize(Velsavio.getActivity(), initParameters.getAppKey(), new OnFyberMarketplaceInitializedListener() {
                    @Override
                    public void onFyberMarketplaceInitialized(FyberInitStatus status) {
                        // Only FAILED is retried; missing kits and an invalid app id cannot be
                        // cured by trying again, and any other status is ignored.
                        switch (status) {
                            case SUCCESSFULLY:
                                onInitializationSuccess(AdapterUtils.timeIntervalInSeconds(startInitTime));
                                break;
                            case FAILED:
                                onInitializationFailed(initParameters,"Failed to communicate with Fyber Server",true,AdapterUtils.timeIntervalInSeconds(startInitTime));
                                break;
                            case FAILED_NO_KITS_DETECTED:
                                String message = "Fyber SDK Initialization failed - due to core libraries being missing (video-kit or mraid-kit).";
                                Log.e(DEBUG_TAG, message);
                                onInitializationFailed(initParameters, message,false,AdapterUtils.timeIntervalInSeconds(startInitTime));
                                break;
                            case INVALID_APP_ID:
                                message = "Fyber SDK Initialization failed - due to invalid App Id " + initParameters.getAppKey();
                                Log.e(DEBUG_TAG, message);
                                onInitializationFailed(initParameters, message,false,AdapterUtils.timeIntervalInSeconds(startInitTime));
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
        return true;
    }

//*************************************************************************************************
//*  Interstitial
//*************************************************************************************************

    public int loadInterstitial(final AdapterLoadParametersCompanion loadParameters)  {
        // Before start-up succeeds no spot is created; the parameters are kept and the caller
        // still gets Requested.
        if (!s_initialized) {
            s_loadInterstitialAfterInitialization = true;
            s_interstitialloadParameters = loadParameters;
            return AdapterUtils.AdLoadState.Requested.getValue();
        }

        final InneractiveAdSpot adSpot = InneractiveAdSpotManager.get().createSpot();
        FyberAdSpotListener spotListener = new FyberAdSpotListener(AdapterUtils.AdFormat.Interstitials);
        adSpot.setRequestListener(spotListener);
        InneractiveFullscreenUnitController interstitialsController = new InneractiveFullscreenUnitController();
        interstitialsController.setEventsListener(spotListener);
        adSpot.addUnitController(interstitialsController);
        // The spot is cached before the request is sent, so a show issued after the load callback
        // finds it under the same placement id.
        s_adCache.storeAd(loadParameters.getPlacementId(), adSpot);

        // The SDK request is made on the Android UI thread, so this method returns before the ad
        // loads; the result arrives through the spot listener.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                InneractiveAdRequest request = new InneractiveAdRequest(loadParameters.getPlacementId());
                adSpot.requestAd(request);
            }
        });
        return AdapterUtils.AdLoadState.Requested.getValue();
    }

    /**
     * Same flow as loadInterstitial, except the listener is also registered for reward events.
     */
    public int loadRewardedVideo(final AdapterLoadParametersCompanion loadParameters) {
        if (!s_initialized) {
            s_loadRewardedVideoAfterInitialization = true;
            s_rewardedVideoloadParameters = loadParameters;
            return AdapterUtils.AdLoadState.Requested.getValue();
        }

        final InneractiveAdSpot adSpot = InneractiveAdSpotManager.get().createSpot();
        FyberAdSpotListener spotListener = new FyberAdSpotListener(AdapterUtils.AdFormat.RewardedVideos);
        adSpot.setRequestListener(spotListener);
        InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        controller.setEventsListener(spotListener);
        controller.setRewardedListener(spotListener);
        adSpot.addUnitController(controller);
        s_adCache.storeAd(loadParameters.getPlacementId(), adSpot);

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                InneractiveAdRequest request = new InneractiveAdRequest(loadParameters.getPlacementId());
                adSpot.requestAd(request);
            }
        });
        return AdapterUtils.AdLoadState.Requested.getValue();
    }

//*************************************************************************************************
//*  Show
//*************************************************************************************************

    public boolean showInterstitial(final AdapterShowParametersCompanion showParameters){
        // Returns true once the show is queued, whatever happens on the UI thread later.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                // Popping removes the spot from the cache, so each loaded ad can be shown at most
                // once.
                InneractiveAdSpot spot = s_adCache.popAd(showParameters.getPlacementId());
                // A missing spot is only logged; no failed-to-show callback is sent in this case.
                if (spot == null) {
                    Log.e(DEBUG_TAG, "Couldn't find interstitial with placementID: " + showParameters.getPlacementId() + " in the AdCache for Fyber Interstitials");
                    return;
                }
                if (spot.isReady()) {
                    // The cast holds because the only unit controller added to these spots is an
                    // InneractiveFullscreenUnitController.
                    InneractiveFullscreenUnitController unitController = (InneractiveFullscreenUnitController) spot.getSelectedUnitController();
                    unitController.show(Velsavio.getActivity());
                } else {
                    // A spot that is not ready is reported and destroyed, so the placement must be
                    // loaded again before another show.
                    onInterstitialFailedToShow("Interstitial is not ready to be shown.", showParameters.getPlacementId(), NETWORK);
                    spot.destroy();
                }
            }
        });
        return true;
    }

    public boolean showRewardedVideo(final AdapterShowParametersCompanion showParameters) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                InneractiveAdSpot spot = s_adCache.popAd(showParameters.getPlacementId());
                if (spot == null) {
                    Log.e(DEBUG_TAG, "Couldn't find rewardedVideo with placementID: " + showParameters.getPlacementId() + " in the AdCache for Fyber Rewarded Videos");
                    return;
                }
                if (spot.isReady()){
                    InneractiveFullscreenUnitController unitController = (InneractiveFullscreenUnitController) spot.getSelectedUnitController();
                    unitController.show(Velsavio.getActivity());
                } else {
                    // As with interstitials, an unready spot is reported and destroyed after being
                    // popped from the cache.
                    onRewardedVideoFailedToShow("Rewarded Video is not ready to be shown.", showParameters.getPlacementId(), NETWORK);
                    spot.destroy();
                }
            }
        });
        return true;
    }

    /**
     * One listener is created per ad spot, acting both as its request listener and as its
     * fullscreen event listener; _format picks which native callback each SDK event is routed to.
     */
    private class FyberAdSpotListener implements InneractiveAdSpot.RequestListener,InneractiveFullscreenAdEventsListener, InneractiveFullScreenAdRewardedListener {

        private AdapterUtils.AdFormat _format;
        public FyberAdSpotListener(AdapterUtils.AdFormat format) {
            super();
            _format = format;
        }

        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
            switch (_format) {
                case Interstitials:
                    // getRequestedSpotId gives the placement id the request was built with, which
                    // is also the cache key.
                    onInterstitialLoaded(inneractiveAdSpot.getRequestedSpotId(), NETWORK);
                    break;
                case RewardedVideos:
                    onRewardedVideoLoaded(inneractiveAdSpot.getRequestedSpotId(), NETWORK);
                    break;
                default:
                    Log.e(DEBUG_TAG, unknownFormatErrorMessage("LoadSuccess"));
                    break;
            }
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
            // Removing by both id and spot object drops this failed spot from the cache before it
            // is destroyed below.
            s_adCache.removeAd(inneractiveAdSpot.getRequestedSpotId(), inneractiveAdSpot);
            switch (_format) {
                case Interstitials:
                    onInterstitialFailedToLoad(inneractiveErrorCode.toString(), inneractiveAdSpot.getRequestedSpotId(), NETWORK);
                    break;
                case RewardedVideos:
                    onRewardedVideoFailedToLoad(inneractiveErrorCode.toString(), inneractiveAdSpot.getRequestedSpotId(), NETWORK);
                    break;
                default:
                    Log.e(DEBUG_TAG, unknownFormatErrorMessage("LoadFailure"));
                    break;
            }
            // Destroyed after the native callback, so the event is forwarded before the SDK
            // releases the spot.
            inneractiveAdSpot.destroy();
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot ad, InneractiveUnitController.AdDisplayError error) {
            switch (_format) {
                case Interstitials:
                    onInterstitialFailedToShow(error.getMessage(), ad.getRequestedSpotId(), NETWORK);
                    break;
                case RewardedVideos:
                    onRewardedVideoFailedToShow(error.getMessage(), ad.getRequestedSpotId(), NETWORK);
                    break;
                default:
                    Log.e(DEBUG_TAG, unknownFormatErrorMessage("ShowFailure"));
                    break;
            }
        }

        @Override
        public void onAdRewarded(InneractiveAdSpot inneractiveAdSpot) {
            switch (_format) {
                case RewardedVideos:
                    // The SDK callback carries no reward details, so an empty reward name and
                    // amount 0 are forwarded.
                    onRewardedVideoRewarded(inneractiveAdSpot.getRequestedSpotId(), "", 0, NETWORK);
                    break;
                default:
                    Log.e(DEBUG_TAG, unknownFormatErrorMessage("RewardTrigger"));
                    break;
            }
        }

        @Override
        public void onAdImpression(InneractiveAdSpot ad) {
            switch (_format) {
                case Interstitials:
                    onInterstitialShown(ad.getRequestedSpotId(), NETWORK);
                    break;
                case RewardedVideos:
                    onRewardedVideoShown(ad.getRequestedSpotId(), NETWORK);
                    break;
                default:
                    Log.e(DEBUG_TAG, unknownFormatErrorMessage("Show"));
                    break;
            }
        }

        @Override
        public void onAdClicked(InneractiveAdSpot ad) {
            switch (_format) {
                case Interstitials:
                    onInterstitialClicked(ad.getRequestedSpotId(), NETWORK);
                    break;
                case RewardedVideos:
                    onRewardedVideoClicked(ad.getRequestedSpotId(), NETWORK);
                    break;
                default:
                    Log.e(DEBUG_TAG, unknownFormatErrorMessage("Click"));
                    break;
            }
        }

        /**
         * Leaving the app for an external one is not reported to the native side.
         */
        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

        }

        @Override
        public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
            switch (_format) {
                case Interstitials:
                    onInterstitialDismissed(inneractiveAdSpot.getRequestedSpotId(), NETWORK);
                    break;
                case RewardedVideos:
                    onRewardedVideoDismissed(inneractiveAdSpot.getRequestedSpotId(), NETWORK);
                    break;
                default:
                    Log.e(DEBUG_TAG, unknownFormatErrorMessage("Dismiss"));
                    break;
            }
            // Dismissal ends the spot's life: it was already popped from the cache by the show
            // call, so destroying it here frees it.
            inneractiveAdSpot.destroy();
        }

        /**
         * For example, format null at event Click gives "Unknown format (null) at event: Click.
         * Will not forward the event."
         */
        private String unknownFormatErrorMessage(String str) {
            return "Unknown format (" + _format + ") at event: " + str + ". Will not forward the event.";
        }

    }

}
