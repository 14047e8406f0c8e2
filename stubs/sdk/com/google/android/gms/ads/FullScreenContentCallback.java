/*
 * Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (play-services-ads; see
 * MobileAds): what happens to a full-screen ad that is shown.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
