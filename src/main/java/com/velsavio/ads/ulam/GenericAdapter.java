/*
 * Declares the callbacks through which Java ad adapters such as FyberAdapter report SDK events to
 * native code. Every method is static and native, so its body lives in a native library bound
 * through JNI, and a subclass calls it directly without an instance. Each event carries the
 * placement id and the network name, letting the native side tell which ad and which network it
 * concerns.
 */
package com.velsavio.ads.ulam;

public class GenericAdapter {

//*************************************************************************************************
//*  Network
//*************************************************************************************************
    protected static native void onNetworkSDKInitialised(String network, boolean success, double initTimeSeconds);

//*************************************************************************************************
//*  Interstitials
//*************************************************************************************************
    protected static native void onInterstitialLoaded(String placementId, String network);

    /**
     * errorMessage is free text built by the adapter, such as an SDK error code turned into a
     * string.
     */
    protected static native void onInterstitialFailedToLoad(String errorMessage, String placementId, String network);

    protected static native void onInterstitialShown(String placementId, String network);

    protected static native void onInterstitialFailedToShow(String errorMessage, String placementId, String network);

    protected static native void onInterstitialClicked(String placementId, String network);

    protected static native void onInterstitialDismissed(String placementId, String network);

    protected static native void onInterstitialExpired(String placementId, String network);

//*************************************************************************************************
//*  Rewarded Videos
//*************************************************************************************************
    protected static native void onRewardedVideoLoaded(String placementId, String network);

    protected static native void onRewardedVideoFailedToLoad(String errorMessage, String placementId, String network);

    protected static native void onRewardedVideoShown(String placementId, String network);

    protected static native void onRewardedVideoFailedToShow(String errorMessage, String placementId, String network);

    protected static native void onRewardedVideoClicked(String placementId, String network);

    /**
     * Adapters without reward details pass an empty rewardName and 0 for rewardAmmount.
     */
    protected static native void onRewardedVideoRewarded(String placementId, String rewardName, int rewardAmmount, String network);

    protected static native void onRewardedVideoDismissed(String placementId, String network);

    protected static native void onRewardedVideoExpired(String placementId, String network);
}
