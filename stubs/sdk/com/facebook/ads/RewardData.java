/*
 * Stand-in for the Audience Network SDK's reward data (see AudienceNetworkAds): the user and the
 * currency that the ad server would hand to the game's reward callback.
 */
package com.facebook.ads;

public class RewardData {
    private final String userId;
    private final String currency;

    public RewardData(String userId, String currency) {
        this.userId = userId;
        this.currency = currency;
    }
}
