/*
 * Stand-in for the InMobi SDK's full-screen ad (see InMobiSdk). Once the SDK is initialised, a
 * load for a positive placement id succeeds; otherwise it fails. A show of a loaded ad opens the
 * ad screen (com.inmobi.ads.rendering.InMobiAdActivity); as it opens, displayed and the rewards
 * unlocked run (REWARD_AMOUNT of REWARD_NAME: a placement's reward settings live on the ad server,
 * which is not here), and the screen's close step runs dismissed. A show of an ad that is not
 * loaded fails.
 */
package com.inmobi.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    public static final String REWARD_NAME = "reward";
    public static final int REWARD_AMOUNT = 1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static InMobiInterstitial shown;

    private final Context context;
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!InMobiSdk.isSDKInitialized()) {
                    listener.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.SDK_NOT_INITIALIZED));
                } else if (placementId <= 0) {
                    listener.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID));
                } else {
                    ready = true;
                    listener.onAdLoadSucceeded(InMobiInterstitial.this, new AdMetaInfo());
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onAdDisplayFailed(InMobiInterstitial.this);
                    return;
                }
                ready = false;
                shown = InMobiInterstitial.this;
                context.startActivity(new Intent().setClassName(context, "com.inmobi.ads.rendering.InMobiAdActivity"));
            }
        });
    }

    /** The ad screen opened: the shown ad is displayed and its rewards unlocked. */
    public static void displayShown() {
        InMobiInterstitial ad = shown;
        if (ad != null) {
            ad.listener.onAdDisplayed(ad, new AdMetaInfo());
            Map<Object, Object> rewards = new HashMap<>();
            rewards.put(REWARD_NAME, REWARD_AMOUNT);
            ad.listener.onRewardsUnlocked(ad, rewards);
        }
    }

    /** The ad screen's close step: the shown ad, if any, is dismissed. */
    public static void dismissShown() {
        InMobiInterstitial ad = shown;
        shown = null;
        if (ad != null) {
            ad.listener.onAdDismissed(ad);
        }
    }
}
