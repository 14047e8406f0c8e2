/*
 * Stand-in for the BidMachine SDK's rewarded ad (see BidMachine and, for how it loads and shows,
 * FullScreenAd): its reward is given once the ad has played.
 */
package io.bidmachine.rewarded;

import android.content.Context;

import io.bidmachine.FullScreenAd;
import io.bidmachine.utils.BMError;

public class RewardedAd extends FullScreenAd<RewardedRequest> {
    private RewardedListener listener;

    public RewardedAd(Context context) {
    }

    public RewardedAd setListener(RewardedListener listener) {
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
        listener.onAdRewarded(this);
        listener.onAdClosed(this, true);
    }
}
