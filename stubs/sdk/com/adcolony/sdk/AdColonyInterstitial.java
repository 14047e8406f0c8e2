/*
 * Stand-in for the AdColony SDK's interstitial (see AdColony): a filled ad of a zone, shown once.
 */
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean used;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    /** Ads expire on the ad server's clock, which is not here: a filled ad stays valid. */
    public boolean isExpired() {
        return false;
    }

    public synchronized boolean show() {
        if (used) {
            return false;
        }
        used = true;
        AdColony.MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(AdColonyInterstitial.this);
                AdColonyRewardListener rewardListener = AdColony.getRewardListener();
                if (rewardListener != null) {
                    rewardListener.onReward(new AdColonyReward(zoneId, AdColony.REWARD_NAME, AdColony.REWARD_AMOUNT));
                }
                listener.onClosed(AdColonyInterstitial.this);
            }
        });
        return true;
    }

    public synchronized boolean destroy() {
        used = true;
        return true;
    }
}
