/*
 * Stand-in for the BidMachine SDK's rewarded ad listener (see BidMachine).
 */
package io.bidmachine.rewarded;

import io.bidmachine.utils.BMError;

public interface RewardedListener {
    void onAdLoaded(RewardedAd ad);

    void onAdLoadFailed(RewardedAd ad, BMError error);

    void onAdImpression(RewardedAd ad);

    void onAdShowFailed(RewardedAd ad, BMError error);

    void onAdShown(RewardedAd ad);

    void onAdClicked(RewardedAd ad);

    /**
     * In this stub, RewardedAd never calls this, as bids never expire.
     */
    void onAdExpired(RewardedAd ad);

    void onAdRewarded(RewardedAd ad);

    void onAdClosed(RewardedAd ad, boolean finished);
}
