/*
 * Stand-in for the Google Mobile Ads SDK's InitializationStatus (play-services-ads; see MobileAds):
 * the project reads none of its members.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
