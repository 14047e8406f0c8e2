/*
 * Connects the BidMachine SDK to a bidding mediation layer for interstitial and rewarded ads.
 * Initialisation is queued once and registers the collected network configs before the SDK starts.
 * A bid request reports its auction price through a native callback and keeps the successful
 * request in a static field. The win/loss notice and the later ad load both act on that stored
 * request. A loaded ad is cached per placement id until a show call removes it, so callers must
 * initialise, bid, load and then show, in that order.
 */
package com.velsavio.ads.ulam;

import android.util.Log;

import androidx.annotation.NonNull;

import com.velsavio.ads.AdCache;
import com.velsavio.ads.NetworkInitialisationHelper;
import com.velsavio.ads.ulam.bidmachine.IBidMachineConfigurationAdapter;
import com.velsavio.ads.ulam.utilities.AdapterInitialisationParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterLoadParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterShowParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterUtils;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import io.bidmachine.BidMachine;
import io.bidmachine.InitializationCallback;
import io.bidmachine.NetworkConfig;
import io.bidmachine.TargetingParams;
import io.bidmachine.interstitial.InterstitialAd;
import io.bidmachine.interstitial.InterstitialListener;
import io.bidmachine.interstitial.InterstitialRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.rewarded.RewardedAd;
import io.bidmachine.rewarded.RewardedListener;
import io.bidmachine.rewarded.RewardedRequest;
import io.bidmachine.utils.BMError;

import java.util.ArrayList;

/**
 * Callback methods such as onInterstitialLoaded and onRewardedVideoRewarded are inherited from
 * GenericAdapter, and every listener here reports through them with the placement id from the load
 * parameters.
 */
public class BidMachineBidderAdapter extends GenericAdapter {
	public static final String DEBUG_TAG = "ULAM - BidMachineBidder";

	private static final String NETWORK = "bidmachine";
	private static final String DATADOG_NETWORK_TAG = NETWORK + "_bidder";
	private static final String NETWORK_INIT_SUFFIX = "app_key";

	private static final String REWARDED_PLACEMENT_ID_SUFFIX = "rewarded_video_id";
	private static final String INTERSTITIAL_PLACEMENT_ID_SUFFIX = "interstitial_id";

	/**
	 * Process-wide guard, so the initialisation block is queued only by the first initializeSDK
	 * call; later calls still overwrite the app key and the stored parameters.
	 */
	private static boolean s_hasCalledInitOnce = false;

	/**
	 * Stays null until initializeSDK runs, and both bid request methods return early while it is
	 * null; s_userId is optional targeting and is applied only when set.
	 */
	private static String s_appKey;
	private static String s_userId;

	private AdCache<InterstitialAd> interstitialAdAdCache;
	/**
	 * Static, so it is shared by every adapter instance, and each successful interstitial bid
	 * replaces it. A failed or expired request never overwrites it, so the previous successful
	 * request remains the one that notify and load use.
	 */
	private static InterstitialRequest s_lastInterstitialBid;
	private static RewardedRequest s_lastRewardedVideoBid;

	private AdCache<RewardedAd> rewardedAdAdCache;

	private static AdapterInitialisationParametersCompanion s_initialisationParameters;
	/**
	 * setupBiddingNetworks reads this list when the queued initialisation block runs, so configs
	 * must be added before that block runs to be registered.
	 */
	private static ArrayList<IBidMachineConfigurationAdapter> s_adapterConfigs = new ArrayList<>();

	public static void addAdapterConfig(IBidMachineConfigurationAdapter adapterConfig) {
		s_adapterConfigs.add(adapterConfig);
	}

	public BidMachineBidderAdapter() {
		super();
		this.interstitialAdAdCache = new AdCache<>();
		this.rewardedAdAdCache = new AdCache<>();
	}

	public static void setUserId(String userId) {
		BidMachineBidderAdapter.s_userId = userId;
	}

	public static void setLoggingDebug(boolean active) {
		BidMachine.setLoggingEnabled(active);
	}

	public static void setNoDataProtectionPolicy() {
		BidMachine.setSubjectToGDPR(false);
	}

	/**
	 * Marks the user as subject to GDPR and passes the consent flag together with a matching "1"
	 * or "0" consent string.
	 */
	public static void setGDPRDataProtectionPolicy(boolean hasUserConsent) {
		BidMachine.setSubjectToGDPR(true);
		BidMachine.setConsentConfig(hasUserConsent, hasUserConsent ? "1" : "0");
	}

	/**
	 * Turns GDPR off and chooses one of two fixed US privacy strings depending on the consent
	 * flag.
	 */
	public static void setCCPADataProtectionPolicy(boolean consent) {
		BidMachine.setSubjectToGDPR(false);
		BidMachine.setUSPrivacyString(consent ? "1YNN" : "1YYN");
	}

	/**
	 * Always returns true; the SDK itself starts later inside the queued block. The block reads
	 * s_appKey when it runs, so a second call made before then changes which key is used.
	 */
	public synchronized boolean initializeSDK(AdapterInitialisationParametersCompanion companion) {
		s_appKey = companion.getAppKey();
		s_initialisationParameters = companion;
		if (s_hasCalledInitOnce) {
			return true;
		} else {
			s_hasCalledInitOnce = true;
		}

		NetworkInitialisationHelper.getSharedInstance().queueAdapterInitialisationBlock(new Runnable() {
			@Override
			public void run() {
				// Networks are registered before BidMachine.initialize is called, so they are in
				// place when the SDK starts.
				setupBiddingNetworks();
				// Start time of initialisation; the callback reports the elapsed time in seconds
				// under the bidder-suffixed network tag.
				final long startTime = System.currentTimeMillis();
				BidMachine.initialize(Velsavio.getActivity(), s_appKey, new InitializationCallback() {
					@Override
					public void onInitialized() {
						BidMachineBidderAdapter.onNetworkSDKInitialised(DATADOG_NETWORK_TAG, true, AdapterUtils.timeIntervalInSeconds(startTime));
					}
				});
			}
		});

		return true;
	}

	/**
	 * Asynchronous: the outcome arrives only through onBidRequestedInterstitials, carrying the
	 * auction price on success and a price of 0 with false on failure or expiry.
	 */
	public void getInterstitialBidRequest(String placementId) {
		if (s_appKey == null) {
			Log.e(DEBUG_TAG, "AppKey not set while trying to load a BidMachine Bidding Interstitial. Was initialization called?");
			return;
		}

		TargetingParams targetingParams = new TargetingParams();
		if (s_userId != null) {
			targetingParams.setUserId(s_userId);
		}

		InterstitialRequest.AdRequestListener listener = new InterstitialRequest.AdRequestListener() {
			@Override
			public void onRequestSuccess(@NonNull InterstitialRequest interstitialRequest, @NonNull AuctionResult auctionResult) {
				// Stored before the price is reported, so a load or a win notice triggered by that
				// report finds this request.
				BidMachineBidderAdapter.s_lastInterstitialBid = interstitialRequest;
				BidMachineBidderAdapter.onBidRequestedInterstitials(auctionResult.getPrice(), true);
			}

			@Override
			public void onRequestFailed(@NonNull InterstitialRequest interstitialRequest, @NonNull BMError bmError) {
				Log.e(DEBUG_TAG, "Bid request has failed:" + bmError.getMessage());
				BidMachineBidderAdapter.onBidRequestedInterstitials(0, false);
				// Failed requests are destroyed and not kept, so s_lastInterstitialBid still
				// refers to the last successful request, if any.
				interstitialRequest.destroy();
			}

			@Override
			public void onRequestExpired(@NonNull InterstitialRequest interstitialRequest) {
				Log.e(DEBUG_TAG, "Bid request has expired.");
				BidMachineBidderAdapter.onBidRequestedInterstitials(0, false);
				interstitialRequest.destroy();
			}
		};

		InterstitialRequest request = new InterstitialRequest.Builder().setTargetingParams(targetingParams).setPlacementId(placementId).setListener(listener).build();
		request.request(Velsavio.getActivity());
	}

	/**
	 * Each notice runs on a new thread that reads the static field only when it runs, so a newer
	 * successful bid stored in between would receive the notice.
	 */
	public void notifyInterstitialBidWin(boolean didWin) {
		if (s_lastInterstitialBid != null) {
			if (didWin) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						s_lastInterstitialBid.notifyMediationWin();
					}
				}).start();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						s_lastInterstitialBid.notifyMediationLoss();
					}
				}).start();
			}
		} else {
			Log.e(DEBUG_TAG, "Failed to notify bid, because we don't have reference to any bid.");
		}
	}

	/**
	 * Returns Requested right after queueing work on the UI thread; the real outcome comes later
	 * through onInterstitialLoaded or onInterstitialFailedToLoad. Without any stored bid it
	 * returns RequestFailed at once.
	 */
	public int loadInterstitial(final AdapterLoadParametersCompanion loadParameters) {
		if (s_lastInterstitialBid == null) {
			Log.e(DEBUG_TAG, "Failed to load interstitial. We don't have any bid to use");
			return AdapterUtils.AdLoadState.RequestFailed.getValue();
		}

		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				// These checks run on the UI thread against the stored bid; on a missing auction
				// result or an expired bid they only log and return.
				if (s_lastInterstitialBid.getAuctionResult() == null) {
					Log.e(DEBUG_TAG, "Don't have an Auction Result from last bid. Couldn't load interstitial");
					return;
				}

				if (s_lastInterstitialBid.isExpired()) {
					Log.e(DEBUG_TAG, "Bid request has expired. Couldn't load interstitial");
					return;
				}

				InterstitialAd interstitialAd = new InterstitialAd(Velsavio.getActivity());

				interstitialAd.setListener(new InterstitialListener() {
					@Override
					public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
						// The ad is cached under its placement id before the loaded callback
						// fires, so a show call made in response can pop it.
						BidMachineBidderAdapter.this.interstitialAdAdCache.storeAd(loadParameters.getPlacementId(), interstitialAd);
						onInterstitialLoaded(loadParameters.getPlacementId(), NETWORK);
					}

					@Override
					public void onAdLoadFailed(@NonNull InterstitialAd interstitialAd, @NonNull BMError bmError) {
						onInterstitialFailedToLoad(bmError.getMessage(), loadParameters.getPlacementId(), NETWORK);
						interstitialAd.destroy();
					}

					@Override
					public void onAdImpression(@NonNull InterstitialAd interstitialAd) {

					}

					@Override
					public void onAdShowFailed(@NonNull InterstitialAd interstitialAd, @NonNull BMError bmError) {
						onInterstitialFailedToShow(bmError.getMessage(), loadParameters.getPlacementId(), NETWORK);
						interstitialAd.destroy();
					}

					@Override
					public void onAdShown(@NonNull InterstitialAd interstitialAd) {
						onInterstitialShown(loadParameters.getPlacementId(), NETWORK);
					}

					@Override
					public void onAdClicked(@NonNull InterstitialAd interstitialAd) {
						onInterstitialClicked(loadParameters.getPlacementId(), NETWORK);
					}

					@Override
					public void onAdExpired(@NonNull InterstitialAd interstitialAd) {
						onInterstitialExpired(loadParameters.getPlacementId(), NETWORK);
					}

					@Override
					public void onAdClosed(@NonNull InterstitialAd interstitialAd, boolean b) {
						onInterstitialDismissed(loadParameters.getPlacementId(), NETWORK);
						// The ad is destroyed once it closes; because showInterstitial already
						// removed it from the cache, no stale reference is left there.
						interstitialAd.destroy();
					}
				});

				// Loading from the stored request ties this ad to the auction the bid won.
				interstitialAd.load(s_lastInterstitialBid);
			}
		});

		return AdapterUtils.AdLoadState.Requested.getValue();
	}

	public boolean showInterstitial(AdapterShowParametersCompanion showParameters) {
		// popAd takes the ad out of the cache, so each loaded ad can be shown at most once. A
		// second show for the same placement returns false until another load succeeds.
		final InterstitialAd interstitial = interstitialAdAdCache.popAd(showParameters.getPlacementId());

		if (interstitial == null) {
			Log.e(DEBUG_TAG, "Trying to show a BidMachine Interstitial that is not ready!");
			return false;
		}

		// The ad has already been popped, so it is destroyed here after the failure is reported.
		if (interstitial.canShow() == false) {
			Log.e(DEBUG_TAG, "Trying to show a BidMachine Interstitial that can't be shown!");
			onInterstitialFailedToShow("Trying to show a BidMachine Interstitial that can't be shown!", showParameters.getPlacementId(), interstitial.getAuctionResult().getNetworkKey());
			interstitial.destroy();
			return false;
		}

		// Showing is queued on the UI thread; true only means the show was queued, while the
		// outcome arrives through the listener callbacks.
		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				interstitial.show();
			}
		});

		return true;
	}

	/**
	 * Follows the same flow as the interstitial bid request, reporting through
	 * onBidRequestedRewardedVideos and keeping successes in s_lastRewardedVideoBid.
	 */
	public void getRewardedVideoBidRequest(String placementId) {
		if (s_appKey == null) {
			Log.e(DEBUG_TAG, "AppKey not set while trying to load a BidMachine Bidding Interstitial. Was initialization called?");
			return;
		}

		TargetingParams targetingParams = new TargetingParams();
		if (s_userId != null) {
			targetingParams.setUserId(s_userId);
		}

		RewardedRequest.AdRequestListener listener = new RewardedRequest.AdRequestListener() {
			@Override
			public void onRequestSuccess(@NonNull RewardedRequest request, @NonNull AuctionResult auctionResult) {
				s_lastRewardedVideoBid = request;
				BidMachineBidderAdapter.onBidRequestedRewardedVideos(auctionResult.getPrice(), true);
			}

			@Override
			public void onRequestFailed(@NonNull RewardedRequest request, @NonNull BMError bmError) {
				BidMachineBidderAdapter.onBidRequestedRewardedVideos(0, false);
				request.destroy();
			}

			@Override
			public void onRequestExpired(@NonNull RewardedRequest request) {
				BidMachineBidderAdapter.onBidRequestedRewardedVideos(0, false);
				request.destroy();
			}
		};

		RewardedRequest request = new RewardedRequest.Builder().setTargetingParams(targetingParams).setPlacementId(placementId).setListener(listener).build();
		request.request(Velsavio.getActivity());
	}

	/**
	 * Same threading as the interstitial notice: the field is read when each new thread runs, not
	 * when the notice is made.
	 */
	public void notifyRewardedVideoBidWin(boolean didWin) {
		if (s_lastRewardedVideoBid != null) {
			if (didWin) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						s_lastRewardedVideoBid.notifyMediationWin();
					}
				}).start();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						s_lastRewardedVideoBid.notifyMediationLoss();
					}
				}).start();
			}
		} else {
			Log.e(DEBUG_TAG, "Failed to notify bid, because we don't have reference to any bid.");
		}
	}

	/**
	 * Returns Requested once the UI-thread work is queued, or RequestFailed at once when no
	 * successful rewarded bid is stored.
	 */
	public int loadRewardedVideo(final AdapterLoadParametersCompanion loadParameters) {
		if (s_lastRewardedVideoBid == null) {
			Log.e(DEBUG_TAG, "Failed to load rewarded video. We don't have any bid to use");
			return AdapterUtils.AdLoadState.RequestFailed.getValue();
		}

		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				if (s_lastRewardedVideoBid.getAuctionResult() == null) {
					Log.e(DEBUG_TAG, "Don't have an Auction Result from last bid. Couldn't load rewarded video");
					return;
				}

				if (s_lastRewardedVideoBid.isExpired()) {
					Log.e(DEBUG_TAG, "Bid request has expired. Couldn't load rewarded video");
					return;
				}

				RewardedAd rewardedAd = new RewardedAd(Velsavio.getActivity());

				rewardedAd.setListener(new RewardedListener() {
					@Override
					public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
						// The cache entry is written before the loaded callback, so a show made in
						// reaction to it finds the ad.
						BidMachineBidderAdapter.this.rewardedAdAdCache.storeAd(loadParameters.getPlacementId(), rewardedAd);
						BidMachineBidderAdapter.onRewardedVideoLoaded(loadParameters.getPlacementId(), NETWORK);
					}

					@Override
					public void onAdLoadFailed(@NonNull RewardedAd rewardedAd, @NonNull BMError bmError) {
						onRewardedVideoFailedToLoad(bmError.getMessage(), loadParameters.getPlacementId(), NETWORK);
						rewardedAd.destroy();
					}

					@Override
					public void onAdImpression(@NonNull RewardedAd rewardedAd) {

					}

					@Override
					public void onAdShowFailed(@NonNull RewardedAd rewardedAd, @NonNull BMError bmError) {
						onRewardedVideoFailedToShow(bmError.getMessage(), loadParameters.getPlacementId(), NETWORK);
						rewardedAd.destroy();
					}

					@Override
					public void onAdShown(@NonNull RewardedAd rewardedAd) {
						BidMachineBidderAdapter.onRewardedVideoShown(loadParameters.getPlacementId(), NETWORK);
					}

					@Override
					public void onAdClicked(@NonNull RewardedAd rewardedAd) {
						onRewardedVideoClicked(loadParameters.getPlacementId(), NETWORK);
					}

					@Override
					public void onAdExpired(@NonNull RewardedAd rewardedAd) {
						BidMachineBidderAdapter.onRewardedVideoExpired(loadParameters.getPlacementId(), NETWORK);
						// An expired rewarded ad is reported and destroyed but stays in the cache
						// until a show call pops it.
						rewardedAd.destroy();
					}

					@Override
					public void onAdRewarded(@NonNull RewardedAd rewardedAd) {
						// The reward is reported with an empty label and an amount of 0 for every
						// rewarded event.
						BidMachineBidderAdapter.onRewardedVideoRewarded(loadParameters.getPlacementId(), "", 0, NETWORK);
					}

					@Override
					public void onAdClosed(@NonNull RewardedAd rewardedAd, boolean b) {
						// As in the interstitial listener, closing destroys the rewarded ad.
						BidMachineBidderAdapter.onRewardedVideoDismissed(loadParameters.getPlacementId(), NETWORK);
						rewardedAd.destroy();
					}
				});

				rewardedAd.load(s_lastRewardedVideoBid);
			}
		});

		return AdapterUtils.AdLoadState.Requested.getValue();
	}

	public boolean showRewardedVideo(AdapterShowParametersCompanion showParameters) {
		// Removing the ad from the cache makes every show single-use, so a repeat call for the
		// same placement returns false until another load succeeds.
		final RewardedAd rewardedVideo = rewardedAdAdCache.popAd(showParameters.getPlacementId());
		if (rewardedVideo == null) {
			Log.e(DEBUG_TAG, "Trying to show a BidMachine Rewarded Video that is not ready!");
			return false;
		}

		if (rewardedVideo.canShow() == false) {
			Log.e(DEBUG_TAG, "Trying to show a BidMachine Rewarded Video that can't be shown!");
			onRewardedVideoFailedToShow("Trying to show a BidMachine Rewarded Video that can't be shown!", showParameters.getPlacementId(), rewardedVideo.getAuctionResult().getNetworkKey());
			rewardedVideo.destroy();
			return false;
		}

		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				rewardedVideo.show();
			}
		});

		return true;
	}

	private void setupBiddingNetworks() {
		// The array is sized from the list, so it keeps the order in which configs were added;
		// with no configs an empty array is registered.
		NetworkConfig[] networks = new NetworkConfig[s_adapterConfigs.size()];
		for(int i = 0; i < s_adapterConfigs.size(); i++) {
			networks[i] = s_adapterConfigs.get(i).getNetworkConfig();
		}
		BidMachine.registerNetworks(networks);
	}

	/**
	 * Native Callbacks
	 */

	protected static native void onBidRequestedInterstitials(double price, boolean bidSuccessful);
	/**
	 * These static native methods carry bid outcomes out of Java; the price is the auction result
	 * price on success and 0 when the request failed or expired.
	 */
	protected static native void onBidRequestedRewardedVideos(double price, boolean bidSuccessful);
}
