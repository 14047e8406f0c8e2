/*
 * Stand-in for the Google Mobile Ads SDK's Ad Manager interstitial (play-services-ads; see
 * MobileAds and, for how it loads and shows, FullScreenAd).
 */
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd {

    protected AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest adRequest, AdManagerInterstitialAdLoadCallback callback) {
        load(adUnitId, callback, AdManagerInterstitialAd::new);
    }
}
