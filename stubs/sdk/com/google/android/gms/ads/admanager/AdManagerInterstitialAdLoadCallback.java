/*
 * Stand-in for the Google Mobile Ads SDK's Ad Manager interstitial load callback (play-services-ads;
 * see MobileAds).
 */
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class AdManagerInterstitialAdLoadCallback extends AdLoadCallback<AdManagerInterstitialAd> {
}
