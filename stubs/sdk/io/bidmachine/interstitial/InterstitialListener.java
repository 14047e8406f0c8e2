/*
 * Stand-in for the BidMachine SDK's interstitial listener (see BidMachine).
 */
package io.bidmachine.interstitial;

import io.bidmachine.utils.BMError;

public interface InterstitialListener {
    void onAdLoaded(InterstitialAd ad);

    void onAdLoadFailed(InterstitialAd ad, BMError error);

    void onAdImpression(InterstitialAd ad);

    void onAdShowFailed(InterstitialAd ad, BMError error);

    void onAdShown(InterstitialAd ad);

    void onAdClicked(InterstitialAd ad);

    void onAdExpired(InterstitialAd ad);

    void onAdClosed(InterstitialAd ad, boolean finished);
}
