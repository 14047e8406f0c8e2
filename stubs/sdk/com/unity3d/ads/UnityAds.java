/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads, which the registry here refuses), with
 * only the members the project calls. There is no ad server: an initialize with a non-empty game id
 * succeeds, an empty one fails; once initialised, a load for a non-empty placement succeeds and an
 * empty one fails. A show of a loaded placement runs start and completion (COMPLETED), and the
 * placement must be loaded again; a show of a placement that is not loaded fails. Listeners are
 * answered on the main thread. The debug mode is logged under "UnityAds".
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    public enum UnityAdsInitializationError {INVALID_ARGUMENT}

    public enum UnityAdsLoadError {INITIALIZE_FAILED, INVALID_ARGUMENT}

    public enum UnityAdsShowError {NOT_READY}

    public enum UnityAdsShowCompletionState {SKIPPED, COMPLETED}

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<>();
    private static String gameId;

    private UnityAds() {
    }

    public static void initialize(Context context, final String gameId, final IUnityAdsInitializationListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (gameId == null || gameId.isEmpty()) {
                    listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "No game id");
                    return;
                }
                synchronized (UnityAds.class) {
                    UnityAds.gameId = gameId;
                }
                listener.onInitializationComplete();
            }
        });
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        initialize(context, gameId, listener);
    }

    public static void setDebugMode(boolean debugMode) {
        Log.i("UnityAds", "debug mode " + debugMode);
    }

    public static synchronized boolean isInitialized() {
        return gameId != null;
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!isInitialized()) {
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Unity Ads is not initialised");
                } else if (placementId == null || placementId.isEmpty()) {
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "No placement id");
                } else {
                    synchronized (UnityAds.class) {
                        loaded.add(placementId);
                    }
                    listener.onUnityAdsAdLoaded(placementId);
                }
            }
        });
    }

    public static void show(Activity activity, final String placementId, UnityAdsShowOptions options, final IUnityAdsShowListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                boolean ready;
                synchronized (UnityAds.class) {
                    ready = loaded.remove(placementId);
                }
                if (!ready) {
                    listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not loaded");
                    return;
                }
                listener.onUnityAdsShowStart(placementId);
                listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
            }
        });
    }
}
