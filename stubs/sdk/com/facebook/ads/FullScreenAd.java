/*
 * Part of the stand-in for the Audience Network SDK (see AudienceNetworkAds): what its interstitial
 * and rewarded ads share. The load configuration that buildLoadAdConfig builds is the ad's own. A
 * load for a non-empty placement gives the ad (with a bid, where the config has one); an empty one
 * fails with no fill. A loaded ad is shown once: displayed, its impression, its reward where it has
 * one, dismissed; show returns false for an ad that is not loaded. A destroyed ad is invalidated.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd implements Ad {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String placementId;
    protected String bid;
    private boolean loaded;
    private boolean destroyed;

    protected FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (placementId == null || placementId.isEmpty()) {
                    onError(new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                    return;
                }
                loaded = true;
                onAdLoaded();
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public boolean show() {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                play();
            }
        });
        return true;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    protected abstract void onAdLoaded();

    protected abstract void onError(AdError error);

    /** Plays the ad through its listener. */
    protected abstract void play();
}
