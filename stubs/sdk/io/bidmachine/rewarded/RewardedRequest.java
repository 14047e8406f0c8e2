/*
 * Stand-in for the BidMachine SDK's rewarded bid request (see BidMachine and, for how it bids,
 * AdRequest).
 */
package io.bidmachine.rewarded;

import io.bidmachine.AdRequest;
import io.bidmachine.TargetingParams;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public class RewardedRequest extends AdRequest {
    private final AdRequestListener listener;

    private RewardedRequest(String placementId, AdRequestListener listener) {
        super(placementId);
        this.listener = listener;
    }

    @Override
    protected void onRequestSuccess(AuctionResult auctionResult) {
        listener.onRequestSuccess(this, auctionResult);
    }

    @Override
    protected void onRequestFailed(BMError error) {
        listener.onRequestFailed(this, error);
    }

    public interface AdRequestListener {
        void onRequestSuccess(RewardedRequest request, AuctionResult auctionResult);

        void onRequestFailed(RewardedRequest request, BMError error);

        void onRequestExpired(RewardedRequest request);
    }

    public static class Builder {
        private TargetingParams targetingParams;
        private String placementId;
        private AdRequestListener listener;

        public Builder setTargetingParams(TargetingParams targetingParams) {
            this.targetingParams = targetingParams;
            return this;
        }

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setListener(AdRequestListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The targeting params set on this builder are dropped here, unlike BidMachine, which
         * sends them with the bid request.
         */
        public RewardedRequest build() {
            return new RewardedRequest(placementId, listener);
        }
    }
}
