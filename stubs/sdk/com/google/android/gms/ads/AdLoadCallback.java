/*
 * Stand-in for the Google Mobile Ads SDK's AdLoadCallback (play-services-ads; see MobileAds): the
 * answer to a load, an ad or the error.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
