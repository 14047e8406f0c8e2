/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): the registry
 * here serves it only as 19.0.1, which lacks the API the project calls (interstitial and rewarded
 * ads, LoadAdError, FullScreenContentCallback, ...), and as 25.5.0, whose play-services-ads-api is
 * not to be had. The stand-in has only the members the project calls, and no ad server: see
 * FullScreenAd for how its ads load and show. initialize completes on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }

    /** Read by the integration validator. */
    public static String getVersionString() {
        return "stand-in";
    }
}
