/*
 * Loads and shows Google AdMob interstitial and rewarded ads, and reports results through the
 * callbacks inherited from GenericAdapter. initializeSDK queues MobileAds initialisation and
 * reports its duration when the SDK completes. Each load method returns Requested at once and runs
 * the SDK request on the Android UI thread; loaded ads get a full-screen callback and go into
 * cachedAds until a show call takes them out and displays them on the UI thread. Consent state
 * from the static GDPR and CCPA setters is shared by all instances and added to each request as
 * extras.
 */
package com.velsavio.ads.ulam;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.velsavio.ads.AdCache;
import com.velsavio.ads.NetworkInitialisationHelper;
import com.velsavio.ads.ulam.utilities.AdapterInitialisationParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterLoadParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterShowParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterUtils;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.Iterator;

/**
 * Handles the GoogleAdMob SDK Interstitial Ads and Rewarded Videos.
 */
public class GoogleAdMobAdapter extends GenericAdapter {
    private static final String NETWORK = "admob";
    private static final String LOGGING_TAG = "MCAds - Google Adapter";

    /**
     * Defaults to false and is set only in the MobileAds completion listener; initializeSDK reads
     * it, and the load methods here do not check it.
     */
    private static boolean s_initialized;

    /**
     * Holds loaded ads between the load callback and the show call; interstitials and rewarded ads
     * are stored under different keys, see the load callbacks.
     */
    private AdCache cachedAds = new AdCache();

    /**
     * UNKNOWN until a setter runs; UNKNOWN means addDataProtectionExtras adds no key for that
     * consent.
     */
    private static AdapterUtils.Consent s_personalizedAds = AdapterUtils.Consent.UNKNOWN;
    private static AdapterUtils.Consent s_sell_data = AdapterUtils.Consent.UNKNOWN;

    public static void setGDPRDataProtectionPolicy(boolean hasConsent) {
        s_personalizedAds = hasConsent ? AdapterUtils.Consent.GRANTED : AdapterUtils.Consent.REVOKED;
    }

    /**
     * Stores the CCPA choice in the activity's private preferences and in s_sell_data. Example:
     * canSellData true writes gad_rdp 0 and GRANTED, so later requests carry rdp 0.
     * Velsavio.getActivity() must return an activity here.
     */
    public static void setCCPADataProtectionPolicy(boolean canSellData) {
        SharedPreferences.Editor editor = Velsavio.getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt("gad_rdp", !canSellData ? 1 : 0);
        editor.commit();
        s_sell_data = canSellData ? AdapterUtils.Consent.GRANTED : AdapterUtils.Consent.REVOKED;
    }

    /**
     * Synchronised so concurrent calls cannot queue initialisation twice before the flag is set;
     * returns true once the block is queued, before MobileAds reports completion.
     */
    public synchronized boolean initializeSDK(AdapterInitialisationParametersCompanion initParametersCompanion) {
        if (s_initialized) return true;

        //Initialize AdMob
        NetworkInitialisationHelper.getSharedInstance().queueAdapterInitialisationBlock(new Runnable() {
            @Override
            public void run() {
                // Taken when the queued block runs rather than when initializeSDK is called, so
                // the reported duration excludes time spent waiting in the queue.
                final long initialisationStartTimeStamp = System.currentTimeMillis();

                OnInitializationCompleteListener onInitializationCompleteListener =
                        new OnInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete(InitializationStatus initializationStatus) {
                                // Reports success with elapsed seconds, then sets the flag, so
                                // later initializeSDK calls return at their first check.
                                onNetworkSDKInitialised(NETWORK, true, AdapterUtils.timeIntervalInSeconds(initialisationStartTimeStamp));
                                s_initialized = true;
                            }
                        };

                MobileAds.initialize(Velsavio.getActivity(), onInitializationCompleteListener);

                setupTestDevice();
            }
        });
        return true;
    }

    /**
     * Always returns Requested, even before MobileAds initialisation completes; the outcome
     * arrives later through onInterstitialLoaded or onInterstitialFailedToLoad.
     */
    public int loadInterstitial(final AdapterLoadParametersCompanion loadParametersCompanion) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                AdRequest.Builder builder = new AdRequest.Builder();

                Bundle bundle = new Bundle();
                // Consent extras go under the AdMobAdapter class so npa and rdp travel with this
                // request.
                addDataProtectionExtras(bundle);
                builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

                InterstitialAd.load(Velsavio.getActivity(), loadParametersCompanion.getPlacementId(),
                        builder.build(),
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                                // The callback is attached before caching so events from any later
                                // show of this ad are routed.
                                setupFullScreenContentCallback(interstitialAd, loadParametersCompanion.getPlacementId());

                                // Stored under the ad unit id reported by the SDK, while
                                // showInterstitial looks ads up by the companion's placement id,
                                // so the two must be equal for the ad to be found.
                                cachedAds.storeAd(interstitialAd.getAdUnitId(), interstitialAd);
                                onInterstitialLoaded(interstitialAd.getAdUnitId(), NETWORK);
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Handle the error
                                onInterstitialFailedToLoad("Google AdMob Interstitial failed to load with error:" + loadAdError.getCode(), loadParametersCompanion.getPlacementId(), NETWORK);
                            }
                        });
            }
        });
        return AdapterUtils.AdLoadState.Requested.getValue();
    }

    public boolean showInterstitial(AdapterShowParametersCompanion showParametersCompanion) {
        // Looks the ad up by placement id; null means nothing is stored under that key.
        final InterstitialAd interstitialAd = (InterstitialAd) cachedAds.popAd(showParametersCompanion.getPlacementId());
        if (interstitialAd == null) {
            Log.e(LOGGING_TAG, "Trying to show a Google AdMob Interstitial that is not ready!");
            onInterstitialFailedToShow("Interstitial not loaded yet", showParametersCompanion.getPlacementId(), NETWORK);
            return false;
        }
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                interstitialAd.show(Velsavio.getActivity());
            }
        });
        // True only means the show was queued; display events come through the full-screen
        // callback.
        return true;
    }

    /**
     * Always returns Requested; the rewarded ad is cached and reported under the companion's
     * placement id, the same key showRewardedVideo uses.
     */
    public int loadRewardedVideo(final AdapterLoadParametersCompanion loadParametersCompanion) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                AdRequest.Builder builder = new AdRequest.Builder();

                Bundle bundle = new Bundle();
                addDataProtectionExtras(bundle);
                builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

                RewardedAd.load(Velsavio.getActivity(), loadParametersCompanion.getPlacementId(),
                        builder.build(),
                        new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                                setupFullScreenContentCallback(rewardedAd, loadParametersCompanion.getPlacementId());
                                cachedAds.storeAd(loadParametersCompanion.getPlacementId(), rewardedAd);
                                onRewardedVideoLoaded(loadParametersCompanion.getPlacementId(), NETWORK);
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Handle the error
                                onRewardedVideoFailedToLoad("Google AdMob RewardedVideo failed to load with error:" + loadAdError.getCode(), loadParametersCompanion.getPlacementId(), NETWORK);
                            }
                        });
            }
        });

        return AdapterUtils.AdLoadState.Requested.getValue();
    }


    /**
     * Takes the cached rewarded ad, sets server-side verification options and shows it on the UI
     * thread; the reward is reported from the show listener, apart from the shown and dismissed
     * events set at load.
     */
    public boolean showRewardedVideo(final AdapterShowParametersCompanion showParametersCompanion) {
        //Get Cached Ad.
        final RewardedAd rewardedAd = (RewardedAd) cachedAds.popAd(showParametersCompanion.getPlacementId());
        if (rewardedAd == null) {
            Log.e(LOGGING_TAG, "Trying to show a Google AdMob Rewarded Video that is not ready!");
            onRewardedVideoFailedToShow("Rewarded Video not loaded yet", showParametersCompanion.getPlacementId(), NETWORK);
            return false;
        } else {
            //admob uses static server-side verification option, so we take only first entry for now
            Iterator<String> iterator = showParametersCompanion.getCustomParameters().values().iterator();
            // Read on the calling thread before queueing, so the value is fixed as the queued task
            // is created; an empty map gives an empty string.
            final String finalCustomData = iterator.hasNext() ? iterator.next() : "";
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    ServerSideVerificationOptions options = new ServerSideVerificationOptions
                            .Builder().setCustomData(finalCustomData).setUserId(showParametersCompanion.getUserId())
                            .build();
                    // Verification options are applied before show so they cover this display; the
                    // user id comes from the companion.
                    rewardedAd.setServerSideVerificationOptions(options);


                    rewardedAd.show(Velsavio.getActivity(), new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // Reward type and amount are taken from the SDK's RewardItem.
                            onRewardedVideoRewarded(showParametersCompanion.getPlacementId(), rewardItem.getType(), rewardItem.getAmount(), NETWORK);
                        }
                    });
                }
            });

        }
        // True means only that the show was queued. A missing ad returns false above and is also
        // reported through onRewardedVideoFailedToShow.
        return true;
    }

    /**
     * Turns consent into request keys: GRANTED personalised ads gives npa "0", REVOKED gives "1";
     * GRANTED data selling gives rdp 0, REVOKED gives 1. UNKNOWN adds neither key.
     */
    private void addDataProtectionExtras(Bundle bundle) {
        if (s_personalizedAds != AdapterUtils.Consent.UNKNOWN) {
            bundle.putString("npa", s_personalizedAds == AdapterUtils.Consent.GRANTED ? "0" : "1");
        }
        if (s_sell_data != AdapterUtils.Consent.UNKNOWN) {
            bundle.putInt("rdp", s_sell_data == AdapterUtils.Consent.GRANTED ? 0 : 1);
        }
    }

    /**
     * Failure is reported under the placement id captured at load with only the numeric error
     * code, while shown and dismissed events use the ad's own unit id.
     */
    private void setupFullScreenContentCallback(@NonNull final InterstitialAd interstitialAd, final String placementId) {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                onInterstitialFailedToShow(Integer.toString(adError.getCode()), placementId, NETWORK);
            }

            /**
             * Called after presenting the Ad, differs from when the user taps on the Ad.
             */
            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdShowedFullScreenContent() {
                onInterstitialShown(interstitialAd.getAdUnitId(), NETWORK);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                onInterstitialDismissed(interstitialAd.getAdUnitId(), NETWORK);
            }
        });
    }

    /**
     * All three rewarded events are reported under the placement id captured at load; the failure
     * message includes the SDK error code.
     */
    private void setupFullScreenContentCallback(@NonNull final RewardedAd ad, final String placementId) {
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                onRewardedVideoFailedToShow("Google AdMob RewardedVideo failed to show with error:" + adError.getCode(), placementId, NETWORK);
            }
            @Override
            public void onAdImpression() { }

            @Override
            public void onAdShowedFullScreenContent() {
                onRewardedVideoShown(placementId, NETWORK);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                onRewardedVideoDismissed(placementId, NETWORK);
            }
        });
    }

    private void setupTestDevice() {
    }
}
