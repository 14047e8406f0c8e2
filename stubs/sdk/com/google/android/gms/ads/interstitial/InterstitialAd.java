/*
 * Stand-in for the Google Mobile Ads SDK's interstitial ad (play-services-ads; see MobileAds and,
 * for how it loads and shows, FullScreenAd).
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {

    protected InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        load(adUnitId, callback, InterstitialAd::new);
    }

    public void show(Activity activity) {
        play(null);
    }
}
