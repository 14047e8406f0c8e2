/*
 * Stand-in for the Audience Network SDK's rewarded video (see AudienceNetworkAds and, for how it
 * loads and shows, FullScreenAd): it is completed, which gives its reward, once it has played.
 */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd {
    private RewardedVideoAdListener listener;
    private RewardData rewardData;

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new Config();
    }

    /**
     * The config is ignored, since its builder already wrote onto this ad, so a config built by
     * another ad changes nothing here.
     */
    public void loadAd(RewardedVideoLoadAdConfig config) {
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
     * Completion and closing fire at once, with no video and no click, so a reward always follows
     * the impression, unlike the SDK.
     */
    @Override
    protected void play() {
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }

    public interface RewardedVideoLoadAdConfig {
    }

    public interface RewardedVideoAdLoadConfigBuilder {
        RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener);

        RewardedVideoAdLoadConfigBuilder withRewardData(RewardData rewardData);

        RewardedVideoAdLoadConfigBuilder withBid(String bid);

        RewardedVideoLoadAdConfig build();
    }

    private class Config implements RewardedVideoAdLoadConfigBuilder, RewardedVideoLoadAdConfig {
        @Override
        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            RewardedVideoAd.this.listener = listener;
            return this;
        }

        /**
         * The reward data is stored but never read, so nothing is handed to a reward callback as
         * the SDK would.
         */
        @Override
        public RewardedVideoAdLoadConfigBuilder withRewardData(RewardData rewardData) {
            RewardedVideoAd.this.rewardData = rewardData;
            return this;
        }

        @Override
        public RewardedVideoAdLoadConfigBuilder withBid(String bid) {
            RewardedVideoAd.this.bid = bid;
            return this;
        }

        @Override
        public RewardedVideoLoadAdConfig build() {
            return this;
        }
    }
}
