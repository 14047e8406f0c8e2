/*
 * Wraps the MoPub SDK for interstitial and rewarded video ads. initializeSDK marks itself done at
 * once and starts SDK initialization on the UI thread; load requests that arrive before the SDK
 * reports ready are stored in static fields, and the init listener replays them together with any
 * stored consent choice. Interstitials are cached per ad unit only once their load succeeds, while
 * rewarded ads stay inside MoPubRewardedAds, which is checked for readiness by ad unit. Both
 * listener classes forward SDK events to the inherited callbacks, tagged with the network name.
 */
package com.velsavio.ads.ulam;

import android.util.Log;

import com.velsavio.ads.AdCache;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.mopub.common.MediationSettings;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedAdListener;
import com.mopub.mobileads.MoPubRewardedAdManager;
import com.mopub.mobileads.MoPubRewardedAds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MoPubAdapter extends GenericAdapter {
    private static final String NETWORK = "mopub";

    /**
     * The GDPR and CCPA setters both write this one field, so the last call wins. It reaches the
     * SDK only when initialization finishes.
     */
    private static AdapterUtils.Consent s_consent = AdapterUtils.Consent.UNKNOWN;
    /**
     * Both listeners are created lazily by the first load call, and one instance serves every ad
     * unit.
     */
    private MoPubInterstitialListener interstitialListener = null;
    private CustomMoPubRewardedVideoListener rewardedVideoListener = null;
    /**
     * Filled by the interstitial listener only after a load succeeds, keyed by the ad unit id held
     * in the local extras.
     */
    private AdCache<MoPubInterstitial> cachedAds = new AdCache<>();

    /**
     * Static so that the init listener can read it; it is set on the UI thread just before
     * MoPub.initializeSdk is called.
     */
    private static long initStartTime = 0;

    private static boolean s_initialized = false;
    /**
     * At most one pending load per format: a second load before the SDK is ready overwrites the
     * stored ad unit, so only the latest request is replayed.
     */
    private static boolean s_loadInterstitialAfterInitialization = false;
    private static boolean s_loadRewardedVideoAfterInitialization = false;
    private static String s_interstitialAdUnit = null;
    private static String s_rewardedVideoAdUnit = null;
    private static String s_userId = null;

    private static MediationSettings[] s_mediationSettings = null;

    /**
     * s_initialized is set before the SDK finishes, so repeat calls return true at once. adUnitId
     * is used only to build the SdkConfiguration.
     */
    public synchronized boolean initializeSDK(final String adUnitId) {
        if (s_initialized) {
            return true;
        }
        s_initialized = true;

        // This empty array is passed to every rewarded ad load.
        s_mediationSettings = new MediationSettings[0];
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                initStartTime = System.currentTimeMillis();
                SdkConfiguration.Builder builder = new SdkConfiguration.Builder(adUnitId);
                MoPub.initializeSdk(Velsavio.getActivity(), builder.build(), initSdkListener());
            }
        });

        return true; // we assume that will be successful in the initialization
    }

    public static void setGDPRDataProtectionPolicy(boolean hasConsent) {
        s_consent = hasConsent ? AdapterUtils.Consent.GRANTED : AdapterUtils.Consent.REVOKED;
    }

    public static void setCCPADataProtectionPolicy(boolean hasConsent) {
        s_consent = hasConsent ? AdapterUtils.Consent.GRANTED : AdapterUtils.Consent.REVOKED;
    }

    /**
     * Switches MoPub logging between DEBUG and INFO levels.
     */
    public static void setLoggingDebug(boolean enableDebug) {
        if(enableDebug) {
            MoPubLog.setLogLevel(MoPubLog.LogLevel.DEBUG);
        } else {
            MoPubLog.setLogLevel(MoPubLog.LogLevel.INFO);
        }
    }

    private SdkInitializationListener initSdkListener() {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.e("MCAds - MoPub Adapter", "MoPub SDK Initialization finished!");

                onNetworkSDKInitialised(NETWORK, true, AdapterUtils.timeIntervalInSeconds(initStartTime));

                // UNKNOWN leaves the SDK's consent state untouched; any other value is applied
                // through the PersonalInfoManager.
                if (s_consent != AdapterUtils.Consent.UNKNOWN) {
                    PersonalInfoManager manager = MoPub.getPersonalInformationManager();
                    if (s_consent == AdapterUtils.Consent.GRANTED) {
                        manager.grantConsent();
                    } else {
                        manager.revokeConsent();
                    }
                }

                synchronized (MoPubAdapter.class) {
                    if (s_loadInterstitialAfterInitialization) {
                        // The flag is cleared before the replay. loadInterstitial then takes its
                        // normal path, because MoPub.isSdkInitialized now reports the SDK as ready.
                        s_loadInterstitialAfterInitialization = false;
                        // This resolves to the enclosing adapter's method, so the deferred load runs
                        // on the instance whose initializeSDK created this listener.
                        loadInterstitial(s_interstitialAdUnit);
                    }

                    if (s_loadRewardedVideoAfterInitialization) {
                        s_loadRewardedVideoAfterInitialization = false;
                        loadRewardedVideo(s_rewardedVideoAdUnit, s_userId);
                    }
                }
            }
        };
    }

    public int loadInterstitial(final String adUnitId) {
        // The listener is created before the deferral check so that it already exists when a
        // deferred request is replayed.
        if (interstitialListener == null) {
            interstitialListener = new MoPubInterstitialListener();
        }

        // Checks the SDK itself, not s_initialized, because s_initialized turns true as soon as
        // initialization has only been queued.
        synchronized (MoPubAdapter.class) {
            if (!MoPub.isSdkInitialized()) {
                s_loadInterstitialAfterInitialization = true;
                s_interstitialAdUnit = adUnitId;
                return AdapterUtils.AdLoadState.Requested.getValue();
            }
        }

        // Only an interstitial whose load succeeded blocks a new request, because the cache is
        // filled in onInterstitialLoaded.
        if (cachedAds.hasAds(adUnitId)) {
            Log.e("MCAds - MoPub Adapter", "MoPub can only have one interstitial cached per placement id");
            return AdapterUtils.AdLoadState.RequestFailed.getValue();
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                HashMap<String, Object> localExtras = new HashMap<>();
                // The listener callbacks receive only the MoPubInterstitial, so the ad unit id
                // travels in its local extras under "placementID".
                localExtras.put("placementID", adUnitId);

                MoPubInterstitial interstitial = new MoPubInterstitial(Velsavio.getActivity(), adUnitId);
                interstitial.setInterstitialAdListener(interstitialListener);
                interstitial.setLocalExtras(localExtras);
                interstitial.load();

            }
        });

        return AdapterUtils.AdLoadState.Requested.getValue();
    }

    public int loadRewardedVideo(final String adUnitId, final String userId) {
        if (rewardedVideoListener == null) {
            rewardedVideoListener = new CustomMoPubRewardedVideoListener();
        }

        synchronized (MoPubAdapter.class) {
            if (!MoPub.isSdkInitialized()) {
                s_loadRewardedVideoAfterInitialization = true;
                s_rewardedVideoAdUnit = adUnitId;
                s_userId = userId;
                return AdapterUtils.AdLoadState.Requested.getValue();
            }
        }


        // The readiness check relies on the SDK's own rewarded ad store, not on cachedAds.
        if (MoPubRewardedAds.hasRewardedAd(adUnitId)) {
            Log.e("MCAds - MoPub Adapter", "MoPub can only have one rewarded video cached per placement id");
            return AdapterUtils.AdLoadState.RequestFailed.getValue();
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                // The rewarded listener is global to MoPubRewardedAds, so it is set again before
                // every load.
                MoPubRewardedAds.setRewardedAdListener(rewardedVideoListener);

                // Only the last argument carries caller data, the user id; the first three are
                // fixed.
                MoPubRewardedAdManager.RequestParameters requestParameters = new MoPubRewardedAdManager.RequestParameters(
                        "",
                        null,
                        null,
                        userId);

                MoPubRewardedAds.loadRewardedAd(adUnitId, requestParameters, s_mediationSettings);
            }
        });

        return AdapterUtils.AdLoadState.Requested.getValue();
    }

    public boolean showInterstitial(final String adUnitId) {
        // The cached entry is taken before the SDK and readiness checks, so a failed check still
        // has it in hand.
        final MoPubInterstitial interstitial = cachedAds.popAd(adUnitId);

        if (!MoPub.isSdkInitialized() || interstitial == null || !interstitial.isReady()) {
            Log.e("MCAds - MoPub Adapter", "Trying to show a MoPub Interstitial that is not ready!");
            if (interstitial != null) {
                Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                    public void run() {
                        interstitial.destroy();
                    }
                });
            }
            return false;
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                interstitial.show();
            }
        });

        return true;
    }

    public boolean showRewardedVideo(final String adUnitId, final String customParameter) {
        // A rewarded ad is ready only when the SDK is initialized and MoPubRewardedAds holds an ad
        // for this unit.
        if (!MoPub.isSdkInitialized() || !MoPubRewardedAds.hasRewardedAd(adUnitId)) {
            Log.e("MCAds - MoPub Adapter", "Trying to show a MoPub Rewarded Video that is not ready!");
            return false;
        }


        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                // customParameter is passed to the SDK when the ad is shown, not when it is
                // loaded.
                MoPubRewardedAds.showRewardedAd(adUnitId, customParameter);
            }
        });

        return true;
    }

    private class MoPubInterstitialListener implements MoPubInterstitial.InterstitialAdListener {
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            // Recovers the ad unit id from the local extras set in loadInterstitial; every
            // interstitial callback below does the same.
            final String placementId = (String) interstitial.getLocalExtras().get("placementID");

            // Caching here, on success, is what lets showInterstitial find the ad and makes
            // loadInterstitial refuse a second request for this unit.
            cachedAds.storeAd(placementId, interstitial);
            MoPubAdapter.onInterstitialLoaded(placementId, NETWORK);
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            interstitial.destroy();

            final String placementId = (String) interstitial.getLocalExtras().get("placementID");

            // Reported as "intCode: name", built from the MoPubErrorCode.
            onInterstitialFailedToLoad(errorCode.getIntCode() + ": " + errorCode.toString(), placementId, NETWORK);
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            final String placementId = (String) interstitial.getLocalExtras().get("placementID");

            MoPubAdapter.onInterstitialShown(placementId, NETWORK);
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            final String placementId = (String) interstitial.getLocalExtras().get("placementID");

            MoPubAdapter.onInterstitialClicked(placementId, NETWORK);
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            // A dismissed interstitial is destroyed and not kept, so showing again for this unit
            // needs a fresh load.
            interstitial.destroy();
            final String placementId = (String) interstitial.getLocalExtras().get("placementID");

            MoPubAdapter.onInterstitialDismissed(placementId, NETWORK);
        }
    }

    private class CustomMoPubRewardedVideoListener implements MoPubRewardedAdListener {
        @Override
        public void onRewardedAdLoadSuccess(String adUnitId) {
            onRewardedVideoLoaded(adUnitId, NETWORK);
        }

        @Override
        public void onRewardedAdLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            onRewardedVideoFailedToLoad(errorCode.getIntCode() + ": " + errorCode.toString(), adUnitId, NETWORK);
        }

        @Override
        public void onRewardedAdShowError(String adUnitId, MoPubErrorCode errorCode) {
            onRewardedVideoFailedToShow(errorCode.toString(), adUnitId, NETWORK);
        }

        @Override
        public void onRewardedAdClicked(String adUnitId) {
            onRewardedVideoClicked(adUnitId, NETWORK);
        }

        @Override
        public void onRewardedAdStarted(String adUnitId) {
            onRewardedVideoShown(adUnitId, NETWORK);
        }

        @Override
        public void onRewardedAdClosed(String adUnitId) {
            onRewardedVideoDismissed(adUnitId, NETWORK);
        }

        /**
         * The SDK passes a set of ad unit ids; only the first one the iterator returns is used,
         * and an empty set reports "" as the unit.
         */
        @Override
        public void onRewardedAdCompleted(Set<String> adUinitIds, MoPubReward reward) {

            String adUnitId = "";
            for(Iterator<String> it = adUinitIds.iterator(); it.hasNext(); ) {
                adUnitId = it.next();
                break; // Only want the first one
            }

            // The reward label and amount come from the SDK's MoPubReward, unlike the Facebook
            // adapter's fixed empty label and 0.
            onRewardedVideoRewarded(adUnitId, reward.getLabel(), reward.getAmount(), NETWORK);
        }
    }
}
