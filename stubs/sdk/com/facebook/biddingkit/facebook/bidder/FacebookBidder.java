/*
 * Stand-in for BiddingKit's Audience Network bidder (see BiddingKit). Once BiddingKit is
 * initialised, a bid request with an app id, a non-empty placement and a bidder token wins at the
 * request's price floor (DEFAULT_PRICE_FLOOR, as the project sets none), with a payload naming the
 * placement and format; otherwise it fails. The answer comes on the main thread.
 */
package com.facebook.biddingkit.facebook.bidder;

import android.os.Handler;
import android.os.Looper;

import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

public class FacebookBidder implements BidderWithNotifier {
    /** The floor of a request that sets none, in USD per thousand impressions. */
    public static final double DEFAULT_PRICE_FLOOR = 0.01;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String appId;
    private final String placementId;
    private final FacebookAdBidFormat format;
    private final String bidderToken;

    private FacebookBidder(String appId, String placementId, FacebookAdBidFormat format, String bidderToken) {
        this.appId = appId;
        this.placementId = placementId;
        this.format = format;
        this.bidderToken = bidderToken;
    }

    @Override
    public void retrieveBidWithNotificationCompleted(final BidResponseCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!BiddingKit.isInitialized()) {
                    callback.handleBidResponseFailure("BiddingKit is not initialised");
                } else if (isEmpty(appId) || isEmpty(placementId) || isEmpty(bidderToken)) {
                    callback.handleBidResponseFailure("Invalid bid request: app id, placement and bidder token are needed");
                } else {
                    callback.handleBidResponse(new BidWithNotification(DEFAULT_PRICE_FLOOR, placementId + " " + format));
                }
            }
        });
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static class Builder {
        private final String appId;
        private final String placementId;
        private final FacebookAdBidFormat format;
        private final String bidderToken;

        public Builder(String appId, String placementId, FacebookAdBidFormat format, String bidderToken) {
            this.appId = appId;
            this.placementId = placementId;
            this.format = format;
            this.bidderToken = bidderToken;
        }

        public BidderWithNotifier buildWithNotifier() {
            return new FacebookBidder(appId, placementId, format, bidderToken);
        }
    }
}
