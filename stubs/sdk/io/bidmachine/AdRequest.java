/*
 * Part of the stand-in for the BidMachine SDK (see BidMachine): what its interstitial and rewarded
 * requests share. There is no auction server: once the SDK is initialised, a request for a
 * non-empty placement wins with a bid at the request's price floor (DEFAULT_PRICE_FLOOR, as the
 * project sets none), given by BidMachine itself; otherwise it fails. A won bid does not expire
 * here. The mediation's win or loss is kept with the request and logged.
 */
package io.bidmachine;

import android.content.Context;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public abstract class AdRequest {
    /** The floor of a request that sets none, in USD per thousand impressions. */
    public static final double DEFAULT_PRICE_FLOOR = 0.01;
    public static final String NETWORK = "bidmachine";

    private final String placementId;
    private AuctionResult auctionResult;
    private String mediationResult;
    private boolean destroyed;

    protected AdRequest(String placementId) {
        this.placementId = placementId;
    }

    public void request(Context context) {
        BidMachine.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (!BidMachine.isInitialized() || placementId == null || placementId.isEmpty()) {
                    onRequestFailed(new BMError(BidMachine.isInitialized() ? "No placement id" : "BidMachine is not initialised"));
                    return;
                }
                auctionResult = new AuctionResult(DEFAULT_PRICE_FLOOR, NETWORK);
                onRequestSuccess(auctionResult);
            }
        });
    }

    protected abstract void onRequestSuccess(AuctionResult auctionResult);

    protected abstract void onRequestFailed(BMError error);

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }

    public boolean isExpired() {
        return false;
    }

    public void notifyMediationWin() {
        mediationResult = "win";
        BidMachine.log("notifyMediationWin " + placementId + " " + auctionResult.getPrice());
    }

    public void notifyMediationLoss() {
        mediationResult = "loss";
        BidMachine.log("notifyMediationLoss " + placementId + " " + auctionResult.getPrice());
    }

    public void destroy() {
        destroyed = true;
    }
}
