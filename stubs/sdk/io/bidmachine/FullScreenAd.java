/*
 * Part of the stand-in for the BidMachine SDK (see BidMachine): what its interstitial and rewarded
 * ads share. A load of a request with a won bid gives the ad; a load without one fails. A loaded ad
 * is shown once: shown, its impression, its reward where it has one, and closed (finished); a show
 * of an ad that cannot be shown fails.
 */
package io.bidmachine;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public abstract class FullScreenAd<RequestT extends AdRequest> {
    private RequestT request;
    private boolean loaded;
    private boolean destroyed;

    public void load(final RequestT request) {
        BidMachine.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                FullScreenAd.this.request = request;
                loaded = request.getAuctionResult() != null;
                if (loaded) {
                    onAdLoaded();
                } else {
                    onAdLoadFailed(new BMError("No bid to load"));
                }
            }
        });
    }

    public boolean canShow() {
        return loaded && !destroyed;
    }

    public void show() {
        BidMachine.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!canShow()) {
                    onAdShowFailed(new BMError("The ad cannot be shown"));
                    return;
                }
                loaded = false;
                onAdShown();
            }
        });
    }

    public AuctionResult getAuctionResult() {
        return request == null ? null : request.getAuctionResult();
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    protected abstract void onAdLoaded();

    protected abstract void onAdLoadFailed(BMError error);

    protected abstract void onAdShowFailed(BMError error);

    /** Plays the ad through its listener: shown, impression, (reward,) closed. */
    protected abstract void onAdShown();
}
