/*
 * Loads and shows Google Ad Manager interstitial and rewarded ads, and reports each outcome
 * through the callbacks inherited from GenericAdapter. Each load method returns a request state at
 * once and posts the real SDK request to the Android UI thread. On success the ad gets its
 * full-screen callback, is stored in adCache under the placement id, and the load is reported.
 * Each show method takes the ad back from adCache by the same placement id and posts the display
 * to the UI thread. Consent fields set by the static GDPR and CCPA setters are shared by all
 * instances and copied into every request's extras bundle.
 */
package com.velsavio.ads.ulam;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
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

/**
 * Handles the Google Ad Manager SDK Interstitial Ads and Rewarded Videos.
 */
public class GoogleAdManagerAdapter extends GenericAdapter {

    /**
     * Network name passed with every framework callback so events can be told apart from other
     * adapters.
     */
    private static final String NETWORK = "googleadmanager";
    private static final String LOGGING_TAG = "MCAds - GAM Adapter";

    /**
     * Starts true, so initializeSDK returns at its first check and both load guards pass without
     * waiting for MobileAds initialisation.
     */
    private static boolean s_initialised = true;


    /**
     * Holds loaded ads per adapter instance between the load callback and the matching show call,
     * keyed by placement id.
     */
    private AdCache adCache = new AdCache();

    /**
     * UNKNOWN until a setter runs; while UNKNOWN, addDataProtectionExtras leaves the matching key
     * out of the request entirely.
     */
    private static AdapterUtils.Consent s_personalizedAds = AdapterUtils.Consent.UNKNOWN;
    private static AdapterUtils.Consent s_sellData = AdapterUtils.Consent.UNKNOWN;

    /**
     * Affects only requests built after the call, because each load rebuilds its extras bundle
     * from this field; an ad already cached keeps the extras it was loaded with.
     */
    public static void setGDPRDataProtectionPolicy(boolean hasConsent) {
        s_personalizedAds = hasConsent ? AdapterUtils.Consent.GRANTED : AdapterUtils.Consent.REVOKED;
    }

    /**
     * Records the CCPA choice in two places: the activity's private preferences under gad_rdp and
     * s_sellData for request extras. Example: canSellData false stores gad_rdp 1 and REVOKED, so
     * later requests carry rdp 1. Velsavio.getActivity() must return an activity when this is
     * called.
     */
    public static void setCCPADataProtectionPolicy(boolean canSellData) {
        SharedPreferences.Editor editor = Velsavio.getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt("gad_rdp", !canSellData ? 1 : 0);
        // commit writes synchronously, so the preference is on disk before the consent field
        // changes and the method returns.
        editor.commit();
        s_sellData = canSellData ? AdapterUtils.Consent.GRANTED : AdapterUtils.Consent.REVOKED;
    }

    /**
     * Synchronised so two concurrent callers cannot both queue an initialisation block. Returns
     * true whether or not initialisation has actually run; when a block is queued, the flag is set
     * later inside the MobileAds completion listener.
     */
    public synchronized boolean initializeSDK(AdapterInitialisationParametersCompanion initParametersCompanion) {
        if (s_initialised) return true;

        //Initialize Google Ad Manager
        NetworkInitialisationHelper.getSharedInstance().queueAdapterInitialisationBlock(new Runnable() {
            @Override
            public void run() {
                // The completion listener is the only code that sets the flag after initialisation
                // finishes.
                MobileAds.initialize(Velsavio.getActivity(),
                        new OnInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete(InitializationStatus initializationStatus) {
                                GoogleAdManagerAdapter.s_initialised = true;
                            }
                        }
                );
                setupTestDevice();
            }
        });
        return true;
    }

    /**
     * Returns RequestFailed synchronously when the flag is false, otherwise Requested; the real
     * outcome arrives later through onInterstitialLoaded or onInterstitialFailedToLoad.
     */
    public int loadInterstitial(final AdapterLoadParametersCompanion loadParametersCompanion) {
        if (!s_initialised) {
            return AdapterUtils.AdLoadState.RequestFailed.getValue();
        }
        // The SDK load runs on the Android UI thread, so the companion is read there, after this
        // method has already returned.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

                Bundle bundle = new Bundle();
                // Consent extras are attached under the AdMobAdapter class, which is where Google
                // requests carry the npa and rdp keys.
                addDataProtectionExtras(bundle);
                builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

                AdManagerInterstitialAd.load(Velsavio.getActivity(), loadParametersCompanion.getPlacementId(),
                        builder.build(),
                        new AdManagerInterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                                // The full-screen callback is attached before the ad is cached, so
                                // any later show of this ad has its events routed.
                                setupFullScreenContentCallback(interstitialAd, loadParametersCompanion.getPlacementId());
                                // Keyed by the companion's placement id, the same key
                                // showInterstitial uses to take the ad back out.
                                adCache.storeAd(loadParametersCompanion.getPlacementId(), interstitialAd);
                                // Reported with the ad unit id from the loaded ad, not with the
                                // companion's placement id.
                                onInterstitialLoaded(interstitialAd.getAdUnitId(), NETWORK);
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Handle the error
                                onInterstitialFailedToLoad("Google AdManager Interstitial failed to load with error:" + loadAdError.getCode(), loadParametersCompanion.getPlacementId(), NETWORK);
                            }
                        });
            }
        });
        return AdapterUtils.AdLoadState.Requested.getValue();
    }

    public boolean showInterstitial(AdapterShowParametersCompanion showParametersCompanion) {
        // Looks the ad up by placement id; null means nothing is stored for that placement.
        final AdManagerInterstitialAd interstitialAd = (AdManagerInterstitialAd) adCache.popAd(showParametersCompanion.getPlacementId());
        if (interstitialAd == null) {
            Log.e(LOGGING_TAG, "Trying to show a Google AdMob Interstitial that is not ready!");
            onInterstitialFailedToShow("Interstitial not loaded yet", showParametersCompanion.getPlacementId(), NETWORK);
            // The failure is both reported through onInterstitialFailedToShow and returned, so
            // callers see it either way.
            return false;
        }
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                interstitialAd.show(Velsavio.getActivity());
            }
        });
        // True only means the show was queued; display success or failure arrives later through
        // the full-screen callback.
        return true;
    }

    /**
     * Same flow as loadInterstitial: RequestFailed if the flag is false, otherwise Requested, with
     * the result delivered later through the rewarded load callbacks.
     */
    public int loadRewardedVideo(final AdapterLoadParametersCompanion loadParametersCompanion) {
        if (!s_initialised) {
            return AdapterUtils.AdLoadState.RequestFailed.getValue();
        }
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

                Bundle bundle = new Bundle();
                addDataProtectionExtras(bundle);
                builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

                RewardedAd.load(Velsavio.getActivity(), loadParametersCompanion.getPlacementId(),
                        builder.build(),
                        new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                                setupFullScreenContentCallback(rewardedAd, loadParametersCompanion.getPlacementId());
                                adCache.storeAd(loadParametersCompanion.getPlacementId(), rewardedAd);
                                // Unlike the interstitial path, a rewarded load is reported with
                                // the companion's placement id.
                                onRewardedVideoLoaded(loadParametersCompanion.getPlacementId(), NETWORK);
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Handle the error
                                onRewardedVideoFailedToLoad("Google AdManager Rewarded Video failed to load with error:" + loadAdError.getCode(), loadParametersCompanion.getPlacementId(), NETWORK);
                            }
                        });
            }
        });
        return AdapterUtils.AdLoadState.Requested.getValue();
    }


    /**
     * Takes the cached rewarded ad, attaches server-side verification data and shows it on the UI
     * thread; the reward is reported from the show listener, separately from the shown and
     * dismissed events attached at load time.
     */
    public boolean showRewardedVideo(final AdapterShowParametersCompanion showParametersCompanion) {
        //Get Cached Ad.
        final RewardedAd rewardedAd = (RewardedAd) adCache.popAd(showParametersCompanion.getPlacementId());
        if (rewardedAd == null) {
            Log.e(LOGGING_TAG, "Trying to show a Google AdManager Rewarded Video that is not ready!");
            onRewardedVideoFailedToShow("Google AdManager Rewarded Video not loaded yet", showParametersCompanion.getPlacementId(), NETWORK);
            return false;
        } else {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    //admob uses static server-side verification option, so we take only first entry for now
                    String cd = showParametersCompanion.getCustomParameters().isEmpty()
                            ? "" : showParametersCompanion.getCustomParameters().values().iterator().next();
                    // Custom data is whichever value the map's iterator yields first, and an empty
                    // map gives an empty string; the user id comes straight from the companion.
                    ServerSideVerificationOptions options = new ServerSideVerificationOptions
                            .Builder().setCustomData(cd).setUserId(showParametersCompanion.getUserId())
                            .build();
                    // Options must be set before show so the verification data applies to this
                    // display.
                    rewardedAd.setServerSideVerificationOptions(options);

                    rewardedAd.show(Velsavio.getActivity(), new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // Reward type and amount come from the SDK's RewardItem, not from the
                            // companion.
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
     * Maps stored consent onto request keys: GRANTED personalised ads gives npa "0" and REVOKED
     * gives "1"; GRANTED data selling gives rdp 0 and REVOKED gives 1. npa is put as a string and
     * rdp as an int.
     */
    private void addDataProtectionExtras(Bundle bundle) {
        if (s_personalizedAds != AdapterUtils.Consent.UNKNOWN) {
            bundle.putString("npa", s_personalizedAds == AdapterUtils.Consent.GRANTED ? "0" : "1");
        }
        if (s_sellData != AdapterUtils.Consent.UNKNOWN) {
            bundle.putInt("rdp", s_sellData == AdapterUtils.Consent.GRANTED ? 0 : 1);
        }
    }

    /**
     * Routes this interstitial's full-screen events to the framework under the placement id
     * captured at load time; a failure message carries only the numeric SDK error code.
     */
    private void setupFullScreenContentCallback(@NonNull final AdManagerInterstitialAd interstitialAd, final String placementId) {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                onInterstitialFailedToShow(Integer.toString(adError.getCode()), placementId, NETWORK);
            }

            /**
             * Called after presenting the Ad, differs from when the user taps on the Ad.
             */
            @Override
            public void onAdImpression() { }

            @Override
            public void onAdShowedFullScreenContent() {
                onInterstitialShown(placementId, NETWORK);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                onInterstitialDismissed(placementId, NETWORK);
            }
        });
    }

    /**
     * Rewarded counterpart of the interstitial callback setup: failure, shown and dismissed are
     * all reported under the placement id captured at load, and the failure message includes the
     * SDK error code.
     */
    private void setupFullScreenContentCallback(@NonNull final RewardedAd ad, final String placementId) {
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                onRewardedVideoFailedToShow("Google AdManager Rewarded Video failed to show with error:" + adError.getCode(), placementId, NETWORK);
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
