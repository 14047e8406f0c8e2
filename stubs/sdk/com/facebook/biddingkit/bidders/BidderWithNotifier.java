/*
 * Stand-in for BiddingKit's bidder (see BiddingKit): asks for one bid.
 */
package com.facebook.biddingkit.bidders;

public interface BidderWithNotifier {
    void retrieveBidWithNotificationCompleted(BidResponseCallback callback);
}
