/*
 * Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener (play-services-ads;
 * see MobileAds).
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
