/*
 * Connects IronSource rewarded videos to native code through static methods. init registers one
 * shared listener on the UI thread; load requests nothing and only reports whether a video is
 * available, while availability changes arrive through the listener. show applies per-show server
 * parameters and a user id, then plays the video. The listener forwards each SDK event to a native
 * method with the network fixed to UNKNOWN, and each change to available also fires the native
 * SDK-initialized callback.
 */
package com.velsavio.ads.ironsource;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.HashMap;

public class IronSourceRewardedVideosWrapper {

    private static class IronSourceRewardedVideoListener implements RewardedVideoListener {

        @Override
        public void onRewardedVideoAdOpened() {
            onRewardedVideoDidOpen(UNKNOWN_NETWORK);
        }

        @Override
        public void onRewardedVideoAdClosed() {
            onRewardedVideoDidClose(UNKNOWN_NETWORK);
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean isAvailable) {
            // Each time availability turns true the native SDK-initialized callback runs again, so
            // native code can receive it more than once.
            if (isAvailable) {
                callSDKInitializedCallback();
            }

            onRewardedVideoHasChangedAvailability(UNKNOWN_NETWORK, isAvailable);
        }

        @Override
        public void onRewardedVideoAdStarted() {
            onRewardedVideoDidStart(UNKNOWN_NETWORK);
        }

        @Override
        public void onRewardedVideoAdEnded() {
            onRewardedVideoDidEnd(UNKNOWN_NETWORK);
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            // A null placement is dropped without any native call.
            if (placement != null) {
                onDidReceiveRewardForPlacement(UNKNOWN_NETWORK, placement.getPlacementName(),
                        placement.getRewardName(), placement.getRewardAmount());
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            onRewardedVideoDidFailToShowWithError(UNKNOWN_NETWORK, error.getErrorMessage());
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            onRewardedVideoDidClick(UNKNOWN_NETWORK, placement.getPlacementName());
        }

    }

    private static final String TAG = "IronSourceRewardedVideosWrapper";
    private static final String UNKNOWN_NETWORK = "UNKNOWN";
    private static boolean initialized = false;

    /**
     * One shared instance, so init can also call it directly.
     */
    private static IronSourceRewardedVideoListener listener = new IronSourceRewardedVideoListener();

    /**
     * Repeated calls return true without registering the listener again; the class lock covers the
     * check and set.
     */
    public static synchronized boolean init(String appKey) {
        if (initialized) {
            return true;
        }

        initialized = true;

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                IronSource.setRewardedVideoListener(listener);

                // If a video was already available before the listener was set, the availability
                // event is replayed so native code still learns of it.
                if (IronSource.isRewardedVideoAvailable()) {
                    listener.onRewardedVideoAvailabilityChanged(true);
                }
            }
        });

        return true;
    }

    public static boolean load(String adUnitId) {
        if (!IronSourceWrapper.sdkInitialized()) {
            Log.e(TAG, "IronSource SDK is not initialized! Initialize it before loading an ad.");
            return false;
        }

        // Reports whether a video is ready now instead of starting a load, so false also covers a
        // video that is still on its way.
        return IronSource.isRewardedVideoAvailable();
    }

    public static void show(final String adUnitId, final HashMap<String, String> serverParams, final String uid) {
        // clear the server params of the previous ad before setting the new ones
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            // All four calls share one UI-thread task, so the parameters and user id are in place
            // before showRewardedVideo starts this ad.
            public void run() {
                IronSource.clearRewardedVideoServerParameters();
                IronSource.setRewardedVideoServerParameters(serverParams);
                IronSource.setDynamicUserId(uid);
                IronSource.showRewardedVideo(adUnitId);
            }
        });
    }

    private static native void callSDKInitializedCallback();
    private static native void onRewardedVideoDidOpen(String network);
    private static native void onRewardedVideoDidStart(String network);
    private static native void onRewardedVideoDidEnd(String network);
    private static native void onRewardedVideoDidFailToShowWithError(String network, String errorMessage);
    private static native void onRewardedVideoHasChangedAvailability(String network, boolean hasAdAvailable);
    private static native void onRewardedVideoDidClose(String network);
    /**
     * The reward callback receives the placement name, reward name and amount taken from the SDK
     * placement.
     */
    private static native void onDidReceiveRewardForPlacement(String network, String placementName, String reward, int amount);
    private static native void onRewardedVideoDidClick(String network, String placementName);
}
