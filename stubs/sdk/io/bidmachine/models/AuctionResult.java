/*
 * Stand-in for the BidMachine SDK's auction result (see AdRequest): the price of a won bid and the
 * network that gave it.
 */
package io.bidmachine.models;

public class AuctionResult {
    private final double price;
    private final String networkKey;

    public AuctionResult(double price, String networkKey) {
        this.price = price;
        this.networkKey = networkKey;
    }

    public double getPrice() {
        return price;
    }

    public String getNetworkKey() {
        return networkKey;
    }
}
