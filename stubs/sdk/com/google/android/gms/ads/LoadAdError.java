/*
 * Stand-in for the Google Mobile Ads SDK's LoadAdError (play-services-ads; see MobileAds): a
 * failed load, with the response info of the ad server's answer (null when none came).
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private final ResponseInfo responseInfo;

    public LoadAdError(int code, String message, ResponseInfo responseInfo) {
        super(code, message);
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
