/*
 * Stand-in for the ironSource mediation SDK (com.ironsource.sdk:mediationsdk, which the registry
 * here refuses), with only the members the project calls. There is no ad server: the SDK is
 * initialised by an init with a non-empty app key; a rewarded video is then loaded (its ad units
 * named REWARDED_VIDEO) and again after each one shown; an interstitial load and a banner load for
 * a non-empty placement succeed once initialised, and fail with an IronSourceError otherwise. A
 * show of a loaded ad runs opened, shown, its impression (IMPRESSION_REVENUE USD for every ad,
 * to each impression data listener), a rewarded video's reward (REWARD_AMOUNT of REWARD_NAME for
 * the placement shown), and closed; a show of an ad that is not loaded fails. Segment, consent,
 * metadata, user id and server parameters are kept as given. In demand-only mode (initISDemandOnly)
 * each ad is an instance of its own: a load for a non-empty instance id succeeds once initialised,
 * and a show of a loaded instance runs opened, a rewarded video's reward, and closed. Listeners are
 * answered on the main thread; with a log listener set, every call is logged to it.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class IronSource {
    public enum AD_UNIT {INTERSTITIAL, REWARDED_VIDEO, BANNER}

    /**
     * Every impression in this stub reports this one fixed revenue in USD, unlike the SDK, whose
     * impression data carries the revenue of the ad actually served.
     */
    public static final double IMPRESSION_REVENUE = 0.001;
    public static final String NETWORK = "ironSource";
    /**
     * Each rewarded video here pays this fixed reward name and amount, whereas the SDK takes a
     * placement's reward from the settings made for that placement on the ironSource platform.
     */
    public static final String REWARD_NAME = "reward";
    public static final int REWARD_AMOUNT = 1;

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static String appKey;
    private static final Set<AD_UNIT> adUnits = EnumSet.noneOf(AD_UNIT.class);
    private static IronSourceSegment segment;
    private static Boolean consent;
    private static final Map<String, String> metaData = new HashMap<>();
    private static String dynamicUserId;
    private static final Map<String, String> rewardedVideoServerParameters = new HashMap<>();
    private static boolean resumed;
    private static volatile LogListener logListener;
    private static final List<ImpressionDataListener> impressionDataListeners = new CopyOnWriteArrayList<>();
    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean rewardedVideoAvailable;
    private static String userId;
    private static ISDemandOnlyInterstitialListener demandOnlyInterstitialListener;
    private static ISDemandOnlyRewardedVideoListener demandOnlyRewardedVideoListener;
    private static final Set<String> demandOnlyInterstitials = new HashSet<>();
    private static final Set<String> demandOnlyRewardedVideos = new HashSet<>();

    private IronSource() {
    }

    public static synchronized void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        log("init " + appKey + " " + Arrays.toString(adUnits));
        if (appKey == null || appKey.isEmpty()) {
            log("init failed: no app key");
            return;
        }
        IronSource.appKey = appKey;
        for (AD_UNIT adUnit : adUnits) {
            if (IronSource.adUnits.add(adUnit) && adUnit == AD_UNIT.REWARDED_VIDEO) {
                loadRewardedVideo();
            }
        }
    }

    public static synchronized void initISDemandOnly(Context context, String appKey, AD_UNIT... adUnits) {
        log("initISDemandOnly " + appKey + " " + Arrays.toString(adUnits));
        if (appKey != null && !appKey.isEmpty()) {
            IronSource.appKey = appKey;
            IronSource.adUnits.addAll(Arrays.asList(adUnits));
        }
    }

    public static synchronized void setUserId(String userId) {
        log("setUserId " + userId);
        IronSource.userId = userId;
    }

    public static synchronized void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        demandOnlyInterstitialListener = listener;
    }

    public static synchronized void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        demandOnlyRewardedVideoListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, final String instanceId) {
        log("loadISDemandOnlyInterstitial " + instanceId);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                IronSourceError error = demandOnlyLoad(demandOnlyInterstitials, instanceId);
                ISDemandOnlyInterstitialListener listener = demandOnlyInterstitialListener;
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.onInterstitialAdReady(instanceId);
                } else {
                    listener.onInterstitialAdLoadFailed(instanceId, error);
                }
            }
        });
    }

    public static synchronized boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return demandOnlyInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        log("showISDemandOnlyInterstitial " + instanceId);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                boolean ready = demandOnlyShow(demandOnlyInterstitials, instanceId);
                ISDemandOnlyInterstitialListener listener = demandOnlyInterstitialListener;
                if (listener == null) {
                    return;
                }
                if (!ready) {
                    listener.onInterstitialAdShowFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No interstitial loaded"));
                    return;
                }
                // The instance opens and closes at once with nothing on screen, unlike the SDK,
                // which shows a full-screen ad and reports closed only when the user closes it.
                listener.onInterstitialAdOpened(instanceId);
                listener.onInterstitialAdClosed(instanceId);
            }
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, final String instanceId) {
        log("loadISDemandOnlyRewardedVideo " + instanceId);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                IronSourceError error = demandOnlyLoad(demandOnlyRewardedVideos, instanceId);
                ISDemandOnlyRewardedVideoListener listener = demandOnlyRewardedVideoListener;
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.onRewardedVideoAdLoadSuccess(instanceId);
                } else {
                    listener.onRewardedVideoAdLoadFailed(instanceId, error);
                }
            }
        });
    }

    public static synchronized boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return demandOnlyRewardedVideos.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        log("showISDemandOnlyRewardedVideo " + instanceId);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                boolean ready = demandOnlyShow(demandOnlyRewardedVideos, instanceId);
                ISDemandOnlyRewardedVideoListener listener = demandOnlyRewardedVideoListener;
                if (listener == null) {
                    return;
                }
                if (!ready) {
                    listener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No rewarded video loaded"));
                    return;
                }
                listener.onRewardedVideoAdOpened(instanceId);
                listener.onRewardedVideoAdRewarded(instanceId);
                listener.onRewardedVideoAdClosed(instanceId);
            }
        });
    }

    /** Loads a demand-only instance: null once loaded, else the error. */
    private static synchronized IronSourceError demandOnlyLoad(Set<String> loaded, String instanceId) {
        if (!isInitialized()) {
            return new IronSourceError(IronSourceError.ERROR_CODE_NOT_INITIALIZED, "Load before the SDK was initialised");
        }
        if (instanceId == null || instanceId.isEmpty()) {
            return new IronSourceError(IronSourceError.ERROR_CODE_NO_PLACEMENT, "No instance id");
        }
        loaded.add(instanceId);
        return null;
    }

    /** Takes a loaded demand-only instance for its show: false when none is loaded. */
    private static synchronized boolean demandOnlyShow(Set<String> loaded, String instanceId) {
        return loaded.remove(instanceId);
    }

    static synchronized boolean isInitialized() {
        return appKey != null;
    }

    /**
     * This setter and the three below it only store and log their value, and nothing in the stub
     * reads it back, whereas the SDK sends these values on with its ad requests.
     */
    public static synchronized void setSegment(IronSourceSegment segment) {
        log("setSegment " + segment);
        IronSource.segment = segment;
    }

    public static synchronized void setConsent(boolean consent) {
        log("setConsent " + consent);
        IronSource.consent = consent;
    }

    public static synchronized void setMetaData(String key, String value) {
        log("setMetaData " + key + "=" + value);
        metaData.put(key, value);
    }

    public static synchronized void setDynamicUserId(String userId) {
        log("setDynamicUserId " + userId);
        dynamicUserId = userId;
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    public static synchronized void onResume(Activity activity) {
        log("onResume");
        resumed = true;
    }

    public static synchronized void onPause(Activity activity) {
        log("onPause");
        resumed = false;
    }

    public static synchronized void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        log("loadInterstitial");
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Any load after init succeeds here with no request made, whereas the SDK fetches
                // from its mediated networks and can fail for lack of fill.
                interstitialReady = isInitialized();
                InterstitialListener listener = interstitialListener;
                if (listener == null) {
                    return;
                }
                if (interstitialReady) {
                    listener.onInterstitialAdReady();
                } else {
                    listener.onInterstitialAdLoadFailed(new IronSourceError(IronSourceError.ERROR_CODE_NOT_INITIALIZED, "Interstitial load before the SDK was initialised"));
                }
            }
        });
    }

    /**
     * The placement name only reaches the log here, while the SDK applies that placement's capping
     * and pacing before it shows.
     */
    public static void showInterstitial(String placementName) {
        log("showInterstitial " + placementName);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                InterstitialListener listener = interstitialListener;
                if (!interstitialReady || listener == null) {
                    if (listener != null) {
                        listener.onInterstitialAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No interstitial loaded"));
                    }
                    return;
                }
                interstitialReady = false;
                // Opened, show succeeded, impression and closed all follow at once with nothing
                // displayed, unlike the SDK, which reports closed only after the user closes the
                // full-screen ad.
                listener.onInterstitialAdOpened();
                listener.onInterstitialAdShowSucceeded();
                impression("interstitial");
                listener.onInterstitialAdClosed();
            }
        });
    }

    public static synchronized void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static synchronized boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static synchronized void clearRewardedVideoServerParameters() {
        rewardedVideoServerParameters.clear();
    }

    /**
     * These parameters are only kept, whereas the SDK adds them to the server-to-server reward
     * callback of the rewarded video.
     */
    public static synchronized void setRewardedVideoServerParameters(Map<String, String> parameters) {
        log("setRewardedVideoServerParameters " + parameters);
        rewardedVideoServerParameters.putAll(parameters);
    }

    public static void showRewardedVideo(final String placementName) {
        log("showRewardedVideo " + placementName);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener listener = rewardedVideoListener;
                if (!isRewardedVideoAvailable() || listener == null) {
                    if (listener != null) {
                        listener.onRewardedVideoAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No rewarded video available"));
                    }
                    return;
                }
                setRewardedVideoAvailable(false);
                // The whole play, from opened to closed, runs in this one task with nothing
                // displayed, unlike the SDK, where each callback follows the real video and the
                // user.
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAdStarted();
                impression("rewarded_video");
                listener.onRewardedVideoAdEnded();
                listener.onRewardedVideoAdRewarded(new Placement(placementName, REWARD_NAME, REWARD_AMOUNT));
                listener.onRewardedVideoAdClosed();
                loadRewardedVideo();
            }
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(final IronSourceBannerLayout banner, final String placementName) {
        log("loadBanner " + placementName);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (banner.isDestroyed()) {
                    return;
                }
                if (!isInitialized() || placementName == null || placementName.isEmpty()) {
                    banner.getBannerListener().onBannerAdLoadFailed(new IronSourceError(isInitialized() ? IronSourceError.ERROR_CODE_NO_PLACEMENT : IronSourceError.ERROR_CODE_NOT_INITIALIZED, "Banner load failed"));
                    return;
                }
                banner.setLoaded();
                banner.getBannerListener().onBannerAdLoaded();
                impression("banner");
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        log("destroyBanner " + banner.getPlacementName());
        banner.destroy();
    }

    /** Loads the next rewarded video, which becomes available on the main thread. */
    private static void loadRewardedVideo() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                setRewardedVideoAvailable(true);
            }
        });
    }

    private static void setRewardedVideoAvailable(boolean available) {
        RewardedVideoListener listener;
        synchronized (IronSource.class) {
            rewardedVideoAvailable = available;
            listener = rewardedVideoListener;
        }
        if (listener != null) {
            listener.onRewardedVideoAvailabilityChanged(available);
        }
    }

    private static void impression(String adUnit) {
        for (ImpressionDataListener listener : impressionDataListeners) {
            listener.onImpressionSuccess(new ImpressionData(adUnit, NETWORK, IMPRESSION_REVENUE));
        }
    }

    private static void log(String message) {
        LogListener listener = logListener;
        if (listener != null) {
            // Only API calls reach the listener, all tagged API at INFO level, whereas the SDK
            // also logs its own internal events under other tags and levels.
            listener.onLog(IronSourceLogger.IronSourceTag.API, message, IronSourceLogger.INFO);
        }
    }
}
