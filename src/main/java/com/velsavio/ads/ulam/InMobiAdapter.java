/*
 * Connects the InMobi SDK to the framework's interstitial and rewarded-video calls. Both formats
 * are built as InMobiInterstitial objects and are told apart only by the flag given to their event
 * listener. initializeSDK queues InMobi initialisation through NetworkInitialisationHelper. Loads
 * requested before it succeeds are parked in static fields and replayed from the completion
 * callback, and a failed start is retried with a backoff before the adapter gives up. Each load
 * parses the placement id, creates the ad on the Android UI thread, stores it in a static AdCache
 * keyed by placement id and starts loading; a show pops that entry and displays it if it is ready.
 * SDK events pass through InmobiPlacementListener into the inherited onInterstitial and
 * onRewardedVideo callbacks, tagged with NETWORK.
 */
package com.velsavio.ads.ulam;

import android.os.Handler;
import android.util.Log;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.velsavio.ads.AdCache;
import com.velsavio.ads.NetworkInitialisationHelper;
import com.velsavio.ads.ulam.utilities.AdapterInitialisationParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterLoadParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterShowParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterUtils;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiAdapter extends GenericAdapter {
    public static final String DEBUG_TAG = "MCAds - Inmobi";
    private static final String NETWORK = "inmobi";

    /**
     * Shared by both formats and keyed by the placement id string: loads store into it, shows pop
     * from it, and a failed load removes its own instance.
     */
    private static AdCache<InMobiInterstitial> adCache = new AdCache<InMobiInterstitial>();
    /**
     * Last ad popped by either show method, which keeps that instance referenced after it has left
     * the cache.
     */
    private static InMobiInterstitial adShowing;

    private static boolean s_initialized = false;
    /**
     * One consent object changed by every policy setter. Keys are only added or overwritten, never
     * removed, so gdpr_consent_available written by a GDPR call stays in place after
     * setNoDataProtectionPolicy switches gdpr to "0". It is also passed to InMobiSdk.init, so
     * consent set before initialisation is applied at start-up.
     */
    private static JSONObject consentObject = new JSONObject();
    /**
     * Pending-load flags and the parameters they refer to. The load methods set them before
     * initialisation, and the completion callback clears them and then replays or fails the load.
     * Only one parameter set per format is kept, so a second early call replaces the first.
     */
    private static boolean s_loadInterstitialAfterInitialization = false;
    private static boolean s_loadRewardedVideoAfterInitialization = false;
    private static AdapterLoadParametersCompanion s_interstitialLoadParameters;
    private static AdapterLoadParametersCompanion s_rewardedVideoLoadParameters;
    /**
     * Failed initialisation attempts in the current cycle; reset to 0 on success and after giving
     * up.
     */
    private static int s_initializationRetries = 0;

    //Data Protection Policy
    public static void setNoDataProtectionPolicy () {
        try {
            consentObject.put("gdpr", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InMobiSdk.updateGDPRConsent(consentObject);
    }

    /**
     * gdprApplies is written as gdpr_consent_available while gdpr is set to "1". Each put has its
     * own try, so a failure on one key still lets the other be written and the consent be pushed.
     */
    public static void setGDPRDataProtectionPolicy (boolean gdprApplies) {
        try {
            consentObject.put("gdpr", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            consentObject.put("gdpr_consent_available", gdprApplies);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InMobiSdk.updateGDPRConsent(consentObject);
    }

    /**
     * Writes the same two keys as the GDPR setter, with ccpaApplies stored as
     * gdpr_consent_available.
     */
    public static void setCCPADataProtectionPolicy (boolean ccpaApplies) {
        try {
            consentObject.put("gdpr", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            consentObject.put("gdpr_consent_available", ccpaApplies);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InMobiSdk.updateGDPRConsent(consentObject);
    }

    public static void setLoggingDebug(final boolean enable) {
        InMobiSdk.setLogLevel(enable ? InMobiSdk.LogLevel.DEBUG : InMobiSdk.LogLevel.NONE);
    }

    /**
     * Always returns true, whether the SDK is already initialised or the start was only queued;
     * the real outcome arrives through onNetworkSDKInitialised. Each call made while s_initialized
     * is still false queues another initialisation block.
     */
    public static synchronized boolean initializeSDK(final AdapterInitialisationParametersCompanion initParameters) {
        if (s_initialized) {
            return true;
        }

        NetworkInitialisationHelper.getSharedInstance().queueAdapterInitialisationBlock(new Runnable() {
            @Override
            public void run() {
                // Start time for the duration reported to onNetworkSDKInitialised, measured again
                // for each attempt.
                final long initTimeBeginning = System.currentTimeMillis();
                InMobiSdk.init(Velsavio.getActivity(), initParameters.getAppKey(), consentObject, new SdkInitializationListener() {
                    @Override
                    public void onInitializationComplete(Error error) {
                        // Reported on every attempt, so a start that needs retries produces one
                        // failure report per failed attempt before any success.
                        onNetworkSDKInitialised(NETWORK, error == null, AdapterUtils.timeIntervalInSeconds(initTimeBeginning));
                        if (error != null) {
                            s_initializationRetries++;
                            // With a limit of 8, the first failure makes the count 1 and retries,
                            // and the eighth failure makes it 8 and gives up, so a cycle has at
                            // most eight attempts.
                            if (s_initializationRetries < 8) {
                                Log.e(DEBUG_TAG, "Unable to initialize InMobi SDK: " + error.getMessage() + " - Retrying...");
                                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The delay comes from the retry count at the moment this
                                        // event runs. The Handler is built here, so it posts to
                                        // the looper of the thread running this Main-context
                                        // event.
                                        long delay = AdapterUtils.calculateExponentialBackoffDelay(s_initializationRetries);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Re-entering initializeSDK goes back through the
                                                // synchronized check and queues a fresh init block,
                                                // because s_initialized is still false.
                                                initializeSDK(initParameters);
                                            }
                                        }, delay);
                                    }
                                });
                            } else {
                                Log.e(DEBUG_TAG, "InMobi SDK Initialization failed - " + error.getMessage());
                                s_initializationRetries = 0;
                                // On final failure pending loads are reported failed so callers do
                                // not wait forever, and the pending flags are cleared, so a later
                                // successful init does not replay those loads.
                                if (s_loadInterstitialAfterInitialization && s_interstitialLoadParameters != null) {
                                    String finalPlacementId = s_interstitialLoadParameters.getPlacementId();
                                    // An empty placement id gets no failure callback, but the
                                    // pending flag below is still cleared.
                                    if (!finalPlacementId.isEmpty()) {
                                        onInterstitialFailedToLoad(error.getMessage(), finalPlacementId, NETWORK);
                                    }
                                    s_loadInterstitialAfterInitialization = false;
                                }
                                if (s_loadRewardedVideoAfterInitialization && s_rewardedVideoLoadParameters != null) {
                                    String finalPlacementId = s_rewardedVideoLoadParameters.getPlacementId();
                                    if (!finalPlacementId.isEmpty()) {
                                        onRewardedVideoFailedToLoad(error.getMessage(), finalPlacementId, NETWORK);
                                    }
                                    s_loadRewardedVideoAfterInitialization = false;
                                }
                            }
                        } else {
                            Log.d(DEBUG_TAG, "InMobi SDK Initialization finished!");
                            s_initializationRetries = 0;
                            // Set before pending loads are replayed, so they pass their
                            // s_initialized check instead of parking themselves again.
                            s_initialized = true;

                            if (s_loadInterstitialAfterInitialization == true) {
                                // The flag is cleared before the call so the replayed load is not
                                // treated as pending a second time.
                                s_loadInterstitialAfterInitialization = false;
                                // Replays with the stored parameters, which are the last ones
                                // passed before initialisation finished.
                                loadInterstitial(s_interstitialLoadParameters);
                            }
                            if (s_loadRewardedVideoAfterInitialization == true) {
                                s_loadRewardedVideoAfterInitialization = false;
                                loadRewardedVideo(s_rewardedVideoLoadParameters);
                            }
                        }
                    }
                });
            }
        });
        return true;
    }

    public static int loadInterstitial(final AdapterLoadParametersCompanion loadParameters) {
        // Before initialisation the request is parked and reported as Requested. The outcome
        // arrives later through the load callbacks, or as a failed load if initialisation finally
        // gives up.
        if (!s_initialized) {
            s_loadInterstitialAfterInitialization = true;
            s_interstitialLoadParameters = loadParameters;
            return AdapterUtils.AdLoadState.Requested.getValue();
        }

        // The ad is created on the Android UI thread, so the values it depends on
        // are resolved here as final variables before queueing
        final String placementId = loadParameters.getPlacementId();

        final long finalPlacementIdLong;
        try {
            // Parsing runs on the caller's thread, so a malformed id such as "12ab" or an empty
            // one returns RequestFailed at once with no callback.
            finalPlacementIdLong = Long.parseLong(placementId);
        } catch (NumberFormatException e) {
            Log.d(DEBUG_TAG, "Failed to convert placement_id from string to long - can't load InMobi interstitial");
            return AdapterUtils.AdLoadState.RequestFailed.getValue();
        }

        // The caller gets Requested now; success or failure comes later through
        // InmobiPlacementListener or through the zero check below.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                // "0" parses to a valid long but is not a usable InMobi placement; the caller has
                // already been told Requested, so a failed-to-load callback follows.
                if (finalPlacementIdLong != 0) {
                    // The listener carries the placement id string and false, so its events go to
                    // the interstitial callbacks.
                    InmobiPlacementListener placementListener = new InmobiPlacementListener(placementId, false);
                    InMobiInterstitial interstitial = new InMobiInterstitial(Velsavio.getActivity(), finalPlacementIdLong, placementListener);

                    // Stored before load() so that onAdLoadFailed can find and remove this exact
                    // instance, and a show can pop it once it has loaded.
                    adCache.storeAd(placementId, interstitial);
                    interstitial.load();
                } else {
                    Log.d(DEBUG_TAG, "PlacementId (long) is 0 - this is not a correct placement Id for InMobi to load");
                    onInterstitialFailedToLoad("PlacementId (long) is 0 - this is not a correct placement Id for InMobi to load", placementId, NETWORK);
                }
            }
        });

        return AdapterUtils.AdLoadState.Requested.getValue();
    }

    public static int loadRewardedVideo(final AdapterLoadParametersCompanion loadParameters) {
        if (!s_initialized) {
            s_loadRewardedVideoAfterInitialization = true;
            s_rewardedVideoLoadParameters = loadParameters;
            return AdapterUtils.AdLoadState.Requested.getValue();
        }

        // Same parse-then-queue flow as loadInterstitial. A rewarded video is also an
        // InMobiInterstitial and differs only by the true flag given to its listener.
        final long finalPlacementIdLong;
        try {
            finalPlacementIdLong = Long.parseLong(loadParameters.getPlacementId());
        } catch (NumberFormatException e) {
            Log.d(DEBUG_TAG, "Failed to convert placement_id from string to long - can't load InMobi Rewarded Video");
            return AdapterUtils.AdLoadState.RequestFailed.getValue();
        }

        // ad units are created on the Android UI thread
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                if (finalPlacementIdLong != 0) {
                    InmobiPlacementListener placementListener = new InmobiPlacementListener(loadParameters.getPlacementId(), true);
                    InMobiInterstitial interstitial = new InMobiInterstitial(Velsavio.getActivity(), finalPlacementIdLong, placementListener);

                    adCache.storeAd(loadParameters.getPlacementId(), interstitial);
                    interstitial.load();
                } else {
                    Log.d(DEBUG_TAG, "PlacementId (long) is 0 - this is not a correct placement Id for InMobi to load");
                    onRewardedVideoFailedToLoad("PlacementId (long) is 0 - this is not a correct placement Id for InMobi to load", loadParameters.getPlacementId(), NETWORK);
                }
            }
        });

        return AdapterUtils.AdLoadState.Requested.getValue();
    }

    /**
     * Always returns true; a missing or unready ad is logged and reported as failed to show on the
     * UI thread, and that ad has already been popped from the cache.
     */
    public static boolean showInterstitial(final AdapterShowParametersCompanion showParameters) {
        // ads are shown on the Android UI thread
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                // Popping removes the ad whether or not it is ready, so every show consumes the
                // cached entry and an unready ad must be loaded again.
                adShowing = adCache.popAd(showParameters.getPlacementId());
                if (adShowing != null && adShowing.isReady()) {
                    adShowing.show();
                } else {
                    Log.e(DEBUG_TAG, "Trying to show an InMobi Interstitial that is not ready!");
                    onInterstitialFailedToShow("InMobi Interstitial with placement id: " + showParameters.getPlacementId() + " is not ready", showParameters.getPlacementId(), NETWORK);
                }
            }
        });

        return true;
    }

    public static boolean showRewardedVideo(final AdapterShowParametersCompanion showParameters) {
        // ads are shown on the Android UI thread
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                // Same pop-then-check flow as showInterstitial, and it overwrites the same
                // adShowing field.
                adShowing = adCache.popAd(showParameters.getPlacementId());
                if (adShowing != null && adShowing.isReady()) {
                    adShowing.show();
                } else {
                    Log.e(DEBUG_TAG, "Trying to show an InMobi Rewarded Video that is not ready!");
                    onRewardedVideoFailedToShow("InMobi Rewarded Video with placement id: " + showParameters.getPlacementId() + " is not ready", showParameters.getPlacementId(), NETWORK);
                }
            }
        });

        return true;
    }

    /**
     * One listener is created per ad and bound to that ad's placement id string and format flag.
     * Every SDK event is forwarded to the matching interstitial or rewarded-video callback with
     * NETWORK.
     */
    private static class InmobiPlacementListener extends InterstitialAdEventListener {
        private String placementID;
        private boolean isRewardedVideo;

        InmobiPlacementListener(String placementID, boolean isRewardedVideo) {
            this.placementID = placementID;
            this.isRewardedVideo = isRewardedVideo;
        }

        /**
         * Notifies the successful loading of the ad
         *
         * @param inMobiInterstitial The instance of the ad
         * @param info               The instance of {@link AdMetaInfo}.
         */
        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo info) {
            if (this.isRewardedVideo) {
                onRewardedVideoLoaded(placementID, NETWORK);
            } else {
                onInterstitialLoaded(placementID, NETWORK);
            }
        }

        /**
         * Notifies the failure to load the ad successfully
         *
         * @param inMobiInterstitial The instance of the ad
         * @param requestStatus      The instance of {@link InMobiAdRequestStatus} holding status code
         *                           and description
         */
        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus requestStatus) {
            // Drops this instance from the cache, so a later show for the placement does not pop a
            // failed ad.
            adCache.removeAd(placementID, inMobiInterstitial);

            // The status code's enum constant name is the error text passed on.
            String errorName = requestStatus.getStatusCode().name();
            if (this.isRewardedVideo) {
                onRewardedVideoFailedToLoad(errorName, placementID, NETWORK);
            } else {
                onInterstitialFailedToLoad(errorName, placementID, NETWORK);
            }
        }

        /**
         * Notifies the ad clicked by the user
         *
         * @param inMobiInterstitial The instance of the ad.
         * @param params             A map containing required as well as optional key, value pair.
         *                           No assumption should be made regarding map content.
         */
        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> params) {
            if (this.isRewardedVideo) {
                onRewardedVideoClicked(placementID, NETWORK);
            } else {
                onInterstitialClicked(placementID, NETWORK);
            }
        }

        /**
         * Notifies that the ad has been displayed
         *
         * @param inMobiInterstitial The instance of the ad.
         * @param info               The instance of {@link AdMetaInfo}.
         */
        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo info) {
            if (this.isRewardedVideo) {
                onRewardedVideoShown(placementID, NETWORK);
            } else {
                onInterstitialShown(placementID, NETWORK);
            }
        }

        /**
         * Notifies if the ad display been failed
         *
         * @param inMobiInterstitial The instance of the ad.
         */
        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            if (this.isRewardedVideo) {
                onRewardedVideoFailedToShow("InMobi Rewarded Video with placement id: " + placementID + " failed to show", placementID, NETWORK);
            } else {
                onInterstitialFailedToShow("InMobi Interstitial with placement id: " + placementID + " failed to show", placementID, NETWORK);
            }
        }

        /**
         * Notifies if the ad has been dismissed
         *
         * @param inMobiInterstitial The instance of the ad.
         */
        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            if (this.isRewardedVideo) {
                onRewardedVideoDismissed(placementID, NETWORK);
            } else {
                onInterstitialDismissed(placementID, NETWORK);
            }
        }

        /**
         * Gets a callback when the ad has been rewarded.
         *
         * @param inMobiInterstitial The instance of the ad.
         * @param map                rewards key-value pairs.
         */
        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (this.isRewardedVideo) {
                // The reward map is not read: the reward is reported with an empty name and an
                // amount of 0, and interstitial listeners ignore this event.
                onRewardedVideoRewarded(placementID, "", 0, NETWORK);
            }
        }
    }
}
