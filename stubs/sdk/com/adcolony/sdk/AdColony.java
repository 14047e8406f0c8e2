/*
 * Stand-in for the AdColony SDK (com.adcolony:sdk, which the registry here does not serve), with
 * only the members the project calls. There is no ad server: configure with a non-empty app id
 * configures the SDK; once configured, a request for a non-empty zone is filled and an empty one is
 * not. A show of a filled ad runs opened, a reward for the reward listener, if one is set
 * (REWARD_AMOUNT of REWARD_NAME: a zone's reward settings live on the ad server, which is not here),
 * and closed. The app options are kept as given; each configure and setAppOptions is logged under
 * "AdColony". Listeners are answered on the main thread.
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdColony {
    public static final String REWARD_NAME = "reward";
    public static final int REWARD_AMOUNT = 1;

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static String appId;
    private static AdColonyAppOptions appOptions;
    private static AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    public static synchronized boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        Log.i("AdColony", "configure " + appId + " " + String.join(",", zoneIds) + " " + options);
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        AdColony.appId = appId;
        appOptions = options;
        return true;
    }

    public static synchronized boolean setAppOptions(AdColonyAppOptions options) {
        Log.i("AdColony", "setAppOptions " + options);
        appOptions = options;
        return true;
    }

    public static synchronized AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }

    public static synchronized boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                boolean configured;
                synchronized (AdColony.class) {
                    configured = appId != null;
                }
                if (configured && zoneId != null && !zoneId.isEmpty()) {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                }
            }
        });
        return true;
    }

    /** Read by the integration validator. */
    public static String getSDKVersion() {
        return "stand-in";
    }
}
