/*
 * Stand-in for the Google Mobile Ads SDK's OnPaidEventListener (play-services-ads; see MobileAds).
 */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
