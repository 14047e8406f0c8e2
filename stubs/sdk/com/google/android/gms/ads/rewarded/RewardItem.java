/*
 * Stand-in for the Google Mobile Ads SDK's RewardItem (play-services-ads; see MobileAds): the
 * reward a rewarded ad gives.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
