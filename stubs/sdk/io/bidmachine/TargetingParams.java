/*
 * Stand-in for the BidMachine SDK's targeting (see BidMachine): the user a bid is for.
 */
package io.bidmachine;

public class TargetingParams {
    private String userId;

    public TargetingParams setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
