/*
 * Part of the stand-in for the Google Mobile Ads SDK (play-services-ads; see MobileAds), not an
 * SDK class: what its interstitial and rewarded ads share. There is no ad server: a load for a
 * non-empty ad unit gives an ad, served by AdMob itself; an empty ad unit fails as an invalid
 * request. An ad is shown once: shown, its impression (reported, and paid IMPRESSION_MICROS), its
 * reward where it has one, dismissed; a second show fails as a reused ad. Every answer comes on the main
 * thread, as the SDK gives it.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.function.Function;

public abstract class FullScreenAd {
    /** The value of one impression, in micros of USD: without an ad server, every ad has the same. */
    public static final long IMPRESSION_MICROS = 1000;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_AD_REUSED = 1;

    protected static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo(AdMobAdapter.class.getName());
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected static <AdT> void load(final String adUnitId, final AdLoadCallback<AdT> callback, final Function<String, AdT> ad) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: no ad unit id.", null));
                } else {
                    callback.onAdLoaded(ad.apply(adUnitId));
                }
            }
        });
    }

    /** Shows the ad; reward runs, where given, once the ad has played. */
    protected void play(final Runnable reward) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (shown) {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(new AdError(ERROR_CODE_AD_REUSED, "The ad has already been shown."));
                    }
                    return;
                }
                shown = true;
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
                if (onPaidEventListener != null) {
                    onPaidEventListener.onPaidEvent(new AdValue("USD", IMPRESSION_MICROS));
                }
                if (reward != null) {
                    reward.run();
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }
}
