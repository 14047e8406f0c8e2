/*
 * Routes IronSource interstitial loading and showing through static methods and forwards the SDK's
 * interstitial events to native methods, naming the network UNKNOWN. init registers one listener
 * on the UI thread, load asks the SDK to fetch an interstitial once IronSourceWrapper reports
 * itself initialized, and show plays it for the given placement.
 */
package com.velsavio.ads.ironsource;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.HashMap;

public class IronSourceInterstitialsWrapper {
    private static final String TAG = "IronSourceRewardedVideosWrapper";
    private static final String UNKNOWN_NETWORK = "UNKNOWN";
    /**
     * Guards init so the SDK listener is registered once per process; the check and set run under
     * the class lock.
     */
    private static boolean initialized = false;

    private static class IronSourceInterstitialListener implements InterstitialListener {
        @Override
        public void onInterstitialAdReady() {
            IronSourceInterstitialsWrapper.onInterstitialLoaded(UNKNOWN_NETWORK);
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
            IronSourceInterstitialsWrapper.onInterstitialLoadFailed(UNKNOWN_NETWORK, error.getErrorMessage());
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            IronSourceInterstitialsWrapper.onInterstitialShown(UNKNOWN_NETWORK);
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            // not used
        }

        @Override
        public void onInterstitialAdClicked() {
            IronSourceInterstitialsWrapper.onInterstitialClicked(UNKNOWN_NETWORK);
        }

        @Override
        public void onInterstitialAdOpened() {
            // not used
        }

        @Override
        public void onInterstitialAdClosed() {
            IronSourceInterstitialsWrapper.onInterstitialDismissed(UNKNOWN_NETWORK);
        }
    }
    
    public static synchronized boolean init(String appKey) {
        if (initialized) return true;
        initialized = true;

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                IronSource.setInterstitialListener(new IronSourceInterstitialListener());
            }
        });

        return true;
    }

    public static boolean load(String adUnitId) {
        // sdkInitialized is true as soon as IronSourceWrapper.initialize has been entered, even if
        // its queued SDK init has not run yet.
        if (!IronSourceWrapper.sdkInitialized()) {
            Log.e(TAG, "IronSource SDK is not initialized! Initialize it before loading an ad.");
            return false;
        }

        // The SDK load request takes no placement; the placement is chosen in show.
        IronSource.loadInterstitial();

        return true;
    }

    public static void show(String adUnitId, HashMap<String, String> serverParams) {
        // Runs on the calling thread, unlike init's listener registration, which is queued to the
        // UI thread.
        IronSource.showInterstitial(adUnitId);
    }

    /**
     * Native callbacks for load, load failure with the SDK error message, show, click and close.
     */
    private static native void onInterstitialLoaded(String network);
    private static native void onInterstitialLoadFailed(String network, String errorMessage);
    private static native void onInterstitialShown(String network);
    private static native void onInterstitialClicked(String network);
    private static native void onInterstitialDismissed(String network);
}
