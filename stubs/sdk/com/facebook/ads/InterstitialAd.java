/*
 * Stand-in for the Audience Network SDK's interstitial (see AudienceNetworkAds and, for how it
 * loads and shows, FullScreenAd).
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new Config();
    }

    /**
     * The config is ignored, since withAdListener and withBid already wrote onto this ad, so a
     * config built by another ad changes nothing here.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        loadAd();
    }

    @Override
    protected void onAdLoaded() {
        listener.onAdLoaded(this);
    }

    @Override
    protected void onError(AdError error) {
        listener.onError(this, error);
    }

    /**
     * All three callbacks fire in one go, with no screen and no click, unlike the SDK.
     */
    @Override
    protected void play() {
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        listener.onInterstitialDismissed(this);
    }

    public interface InterstitialLoadAdConfig {
    }

    public interface InterstitialAdLoadConfigBuilder {
        InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener);

        InterstitialAdLoadConfigBuilder withBid(String bid);

        InterstitialLoadAdConfig build();
    }

    private class Config implements InterstitialAdLoadConfigBuilder, InterstitialLoadAdConfig {
        @Override
        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            InterstitialAd.this.listener = listener;
            return this;
        }

        @Override
        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            InterstitialAd.this.bid = bid;
            return this;
        }

        @Override
        public InterstitialLoadAdConfig build() {
            return this;
        }
    }
}
