/*
 * Stand-in for the Audience Network SDK's bidder token (see AudienceNetworkAds): the token that
 * tells this device to the bidding; one for the process.
 */
package com.facebook.ads;

import android.content.Context;

import java.util.UUID;

public final class BidderTokenProvider {
    private static final String TOKEN = UUID.randomUUID().toString();

    private BidderTokenProvider() {
    }

    public static String getBidderToken(Context context) {
        return TOKEN;
    }
}
