/*
 * Stand-in for the Google Mobile Ads SDK's ResponseInfo (play-services-ads; see MobileAds): which
 * mediation adapter served an ad.
 */
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String mediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
