/*
 * Stand-in for the BidMachine SDK's ad formats (see BidMachine).
 */
package io.bidmachine;

public enum AdsFormat {InterstitialVideo, RewardedVideo}
