/*
 * Stand-in for BiddingKit's bid (see BiddingKit): its price and the payload that loads the ad it
 * won; the auction's outcome is notified once, and logged under "BiddingKit".
 */
package com.facebook.biddingkit.gen;

import android.util.Log;

public class BidWithNotification {
    private final double price;
    private final String payload;
    private String notified;

    public BidWithNotification(double price, String payload) {
        this.price = price;
        this.payload = payload;
    }

    public double getPrice() {
        return price;
    }

    public String getPayload() {
        return payload;
    }

    public void notifyWin() {
        notify("win");
    }

    public void notifyLoss() {
        notify("loss");
    }

    private synchronized void notify(String outcome) {
        if (notified == null) {
            notified = outcome;
            Log.i("BiddingKit", outcome + " notified for " + payload + " at " + price);
        }
    }
}
