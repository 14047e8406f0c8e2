/*
 * Loads and shows rewarded ads for native code, keeping each loaded ad in a static map under a
 * caller-chosen unique identifier so that several ads can be held and addressed by key. load() and
 * show() check their arguments, queue the SDK work on the Android UI thread and return at once.
 * Results reach native code only through the static on* methods, each tagged with the identifier
 * and a network label. An entry is added when its load succeeds and removed when its show fails or
 * the ad is dismissed, so show() must follow a successful load for the same identifier.
 */
package com.velsavio.ads.admob;

import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.HashMap;

public class AdMobRewardedVideosWrapper {

	private static final String ADMOB_NETWORK = "AdMob";
	private static final String UNKNOWN_NETWORK = "UNKNOWN";

	/**
	 * Keyed by uniqueIdentifier; a second successful load with the same key replaces the earlier
	 * ad.
	 */
	private static HashMap<String, RewardedAd> s_rewardedAdsContainer = new HashMap<>();

	private static final String TAG =  AdMobRewardedVideosWrapper.class.getSimpleName();

	/**
	 * Returns false only for a null or empty ad unit or identifier. True means the request was
	 * queued, not that an ad loaded; the outcome is reported later through
	 * onRewardedVideoLoadSuccess or onRewardedVideoLoadFailure.
	 */
	public static boolean load(final String adUnit, final String uniqueIdentifier) {
		if (adUnit == null || adUnit.isEmpty()) {
			Log.d(TAG, "AdUnit is empty, please provide a valid adUnit");
			return false;
		} else if (uniqueIdentifier == null || uniqueIdentifier.isEmpty()) {
			Log.d(TAG, "UniqueID is empty, please provide a valid unique identifier");
			return false;
		}

		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				AdRequest.Builder adBuilder = new AdRequest.Builder();
				Bundle pb = new Bundle();
				// Consent extras match the interstitial wrapper: npa "0" or "1" and rdp 0 or 1
				// when known, nothing when UNKNOWN.
				if(AdMobWrapper.arePersonalizedAdsEnabled() != AdMobWrapper.Consent.UNKNOWN) {
					pb.putString("npa", AdMobWrapper.arePersonalizedAdsEnabled() == AdMobWrapper.Consent.GRANTED ? "0" : "1");
				}
				if (AdMobWrapper.isRestrictedDataProcessingEnabled() != AdMobWrapper.Consent.UNKNOWN) {
					pb.putInt("rdp", AdMobWrapper.isRestrictedDataProcessingEnabled() == AdMobWrapper.Consent.GRANTED ? 0 : 1);
				}
				adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, pb);
				RewardedAd.load(Velsavio.getActivity(), adUnit, adBuilder.build(), new RewardedAdLoadCallback() {
					@Override
					public void onAdLoaded(RewardedAd ad) {
						// The ad is stored before native code is told, so a show() issued in
						// response finds it in the map.
						s_rewardedAdsContainer.put(uniqueIdentifier, ad);
						onRewardedVideoLoadSuccess(uniqueIdentifier, findNetworkName(ad));
					}
					@Override
					public void onAdFailedToLoad(LoadAdError adError) {
						ResponseInfo responseInfo = adError.getResponseInfo();
						// The failure callback gets the raw adapter class name rather than a
						// findNetworkName label, and the error code as a decimal string, e.g. code
						// 3 becomes "3".
						onRewardedVideoLoadFailure(uniqueIdentifier, responseInfo != null ? responseInfo.getMediationAdapterClassName() : UNKNOWN_NETWORK,
								Integer.toString(adError.getCode()));
					}
				});
			}
		});

		return true;
	}

	/**
	 * Returns false only for a null or empty identifier, and otherwise true once queued, with the
	 * outcome reported later through the native callbacks. userId and customData go into the
	 * server-side verification options of the stored ad.
	 */
	public static boolean show(final String uniqueIdentifier, final String userId, final String customData) {
		if (uniqueIdentifier == null || uniqueIdentifier.isEmpty()) {
			Log.d(TAG, "AdUnit is empty, please provide a valid adUnit");
			return false;
		}

		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				// Lookup happens on the UI thread when the task runs, so a load still in flight at
				// that point leads to the "Ad not yet created" failure below.
				if(s_rewardedAdsContainer.containsKey(uniqueIdentifier)) {
					final RewardedAd rewardedAd = s_rewardedAdsContainer.get(uniqueIdentifier);
					rewardedAd.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder().setCustomData(customData).setUserId(userId).build());
					if(rewardedAd != null) {
						// Listeners are attached before show() so they are in place for events
						// raised while the ad is on screen.
						rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
							@Override
							public void onPaidEvent(AdValue adValue) {
								// Micros are scaled to currency units, e.g. 750000 becomes 0.75.
								onRewardedVideoImpressionRevenue(uniqueIdentifier, findNetworkName(rewardedAd), rewardedAd.getAdUnitId(), adValue.getCurrencyCode(), adValue.getValueMicros() / 1000000.0);
							}
						});
						rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								onRewardedVideoPlayFailure(uniqueIdentifier, findNetworkName(rewardedAd), Integer.toString(adError.getCode()));
								// Removing the entry after a failed or finished show means each
								// loaded ad is shown once; showing again needs a new load with the
								// same identifier.
								s_rewardedAdsContainer.remove(uniqueIdentifier);
							}
							@Override
							public void onAdShowedFullScreenContent() {
								AdMobRewardedVideosWrapper.onRewardedVideoStarted(uniqueIdentifier, findNetworkName(rewardedAd));
							}
							@Override
							public void onAdDismissedFullScreenContent() {
								AdMobRewardedVideosWrapper.onRewardedVideoClosed(uniqueIdentifier, findNetworkName(rewardedAd));
								s_rewardedAdsContainer.remove(uniqueIdentifier);
							}
						});
						rewardedAd.show(Velsavio.getActivity(), new OnUserEarnedRewardListener() {
							@Override
							public void onUserEarnedReward(RewardItem rewardItem) {
								// Reward type and amount are passed through unchanged from the
								// SDK's reward item.
								onRewardedVideoCompleted(uniqueIdentifier, findNetworkName(rewardedAd), rewardItem.getType(), rewardItem.getAmount());
							}
						});
					} else {
						Log.e(TAG, "Error: RewardedVideo for uniqueID: " + uniqueIdentifier + " is not yet loaded - can't show!");
						onRewardedVideoPlayFailure(uniqueIdentifier, findNetworkName(rewardedAd), "Ad not yet loaded");
					}
				} else {
					Log.e(TAG, "Error: RewardedVideo for uniqueID: " + uniqueIdentifier + " is not yet loaded - can't show!");
					// When the key is absent, native code still gets a play failure, with UNKNOWN
					// as the network.
					onRewardedVideoPlayFailure(uniqueIdentifier, UNKNOWN_NETWORK, "Ad not yet created");
				}
			}
		});

		return true;
	}

	/**
	 * Same mapping as the interstitial wrapper: lowercased adapter class name, the first of eight
	 * substring tests to match wins, and UNKNOWN otherwise.
	 */
	private static String findNetworkName(RewardedAd rewardedAd) {
		if (rewardedAd==null) {
			return UNKNOWN_NETWORK;
		}

		ResponseInfo responseInfo = rewardedAd.getResponseInfo();
		if (responseInfo==null) {
			return UNKNOWN_NETWORK;
		}
		String adapterClassName = responseInfo.getMediationAdapterClassName();
		if (adapterClassName==null||adapterClassName.isEmpty()) {
			return UNKNOWN_NETWORK;
		}
		adapterClassName = adapterClassName.toLowerCase();

		if (adapterClassName.contains("adcolony")) {
			return "AdColony";
		}
		if (adapterClassName.contains("facebook")) {
			return "Facebook";
		}
		if (adapterClassName.contains("mopub")) {
			return "MoPub";
		}
		if (adapterClassName.contains("ironsource")) {
			return "IronSource";
		}
		if (adapterClassName.contains("tapjoy")) {
			return "Tapjoy";
		}
		if (adapterClassName.contains("unity")) {
			return "Unity";
		}
		if (adapterClassName.contains("vungle")) {
			return "Vungle";
		}
		if (adapterClassName.contains("admob")) {
			return "AdMob";
		}

		return UNKNOWN_NETWORK;
	}

	/**
	 * Native receivers of the events above; in each one the first argument is the identifier used
	 * for load and show.
	 */
	private static native void onRewardedVideoLoadSuccess(String uniqueIdentifier, String adNetwork);
	private static native void onRewardedVideoLoadFailure(String uniqueIdentifier, String adNetwork, String errorCode);
	private static native void onRewardedVideoStarted(String uniqueIdentifier, String adNetwork);
	private static native void onRewardedVideoPlayFailure(String uniqueIdentifier, String adNetwork, String errorMessage);
	private static native void onRewardedVideoCompleted(String uniqueIdentifier, String adNetwork, String adRewardType, int adRewardAmount);
	private static native void onRewardedVideoClosed(String uniqueIdentifier, String adNetwork);
	private static native void onRewardedVideoImpressionRevenue(String uniqueIdentifier, String adNetwork, String adUnitId, String currencyCode, double revenue);
}
