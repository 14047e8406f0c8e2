/*
 * Stand-in for Meta's BiddingKit (header bidding for Audience Network; not served by the registry
 * here), with only the members the project calls. There is no bidding server: see FacebookBidder
 * for the bids. The win or loss notifications are logged under "BiddingKit".
 */
package com.facebook.biddingkit.bridge;

import android.content.Context;

public final class BiddingKit {
    private static boolean initialized;

    private BiddingKit() {
    }

    public static synchronized void init(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
