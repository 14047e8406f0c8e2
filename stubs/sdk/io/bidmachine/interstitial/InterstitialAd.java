/*
 * Stand-in for the BidMachine SDK's interstitial (see BidMachine and, for how it loads and shows,
 * FullScreenAd).
 */
package io.bidmachine.interstitial;

import android.content.Context;

import io.bidmachine.FullScreenAd;
import io.bidmachine.utils.BMError;

public class InterstitialAd extends FullScreenAd<InterstitialRequest> {
    private InterstitialListener listener;

    /**
     * This stub ignores the context, unlike BidMachine's interstitial, which uses it to load and
     * show the ad.
     */
    public InterstitialAd(Context context) {
    }

    public InterstitialAd setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onAdLoaded() {
        listener.onAdLoaded(this);
    }

    @Override
    protected void onAdLoadFailed(BMError error) {
        listener.onAdLoadFailed(this, error);
    }

    @Override
    protected void onAdShowFailed(BMError error) {
        listener.onAdShowFailed(this, error);
    }

    @Override
    protected void onAdShown() {
        listener.onAdShown(this);
        listener.onAdImpression(this);
        listener.onAdClosed(this, true);
    }
}
