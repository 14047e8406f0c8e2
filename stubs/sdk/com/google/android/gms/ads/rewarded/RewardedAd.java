/*
 * Stand-in for the Google Mobile Ads SDK's rewarded ad (play-services-ads; see MobileAds and, for
 * how it loads and shows, FullScreenAd). Its reward is REWARD_AMOUNT of REWARD_TYPE, given once
 * the ad has played: the ad unit's reward settings live on the ad server, which is not here.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    public static final String REWARD_TYPE = "reward";
    public static final int REWARD_AMOUNT = 1;

    private ServerSideVerificationOptions serverSideVerificationOptions;

    protected RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        load(adUnitId, callback, RewardedAd::new);
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        serverSideVerificationOptions = options;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        play(new Runnable() {
            @Override
            public void run() {
                listener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public String getType() {
                        return REWARD_TYPE;
                    }

                    @Override
                    public int getAmount() {
                        return REWARD_AMOUNT;
                    }
                });
            }
        });
    }
}
