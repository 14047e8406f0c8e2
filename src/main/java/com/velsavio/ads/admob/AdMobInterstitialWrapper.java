/*
 * Wraps one AdMob interstitial for native code. load() and show() each queue their work on the
 * Android UI thread, and each SDK callback is passed on to one of the native on* methods along
 * with a network label taken from the mediation adapter class name. The loaded ad lives in the
 * interstitial field: load fills it, the dismissal and show-failure callbacks clear it, and
 * isReady tests it. Calls are expected in the order load, then wait for onInterstitialLoaded, then
 * show. nativeDestroyed sets a flag that makes the load callbacks drop their results.
 */
package com.velsavio.ads.admob;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class AdMobInterstitialWrapper {
	private static final String TAG = AdMobInterstitialWrapper.class.getSimpleName();
	private static final String UNKNOWN_NETWORK = "UNKNOWN";

	private String adUnitId;
	private com.google.android.gms.ads.interstitial.InterstitialAd interstitial;
	/**
	 * Volatile because nativeDestroyed writes it on the caller's thread while the load callbacks
	 * read it, so the write must be visible across threads.
	 */
	private volatile boolean destroyed;

	/**
	 * Only the ad unit id is kept, and each later load() uses it.
	 */
	public AdMobInterstitialWrapper(long nativeHandle, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Marks this wrapper destroyed, then detaches callbacks and drops the ad on the UI thread, so
	 * no event reaches native code after it is gone.
	 */
	public void nativeDestroyed() {
		destroyed = true;
		if (interstitial!=null) {
			// Clearing is queued to the UI thread, where load and show also touch the field. The
			// inner null check covers a dismissal that cleared the ad between queuing and running.
			Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
				@Override
				public void run() {
					if (interstitial == null) {
						return;
					}
					interstitial.setFullScreenContentCallback(null);
					interstitial = null;
				}
			});
		}
	}

	public void load() {
		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				AdRequest.Builder adBuilder = new AdRequest.Builder();
				Bundle pb = new Bundle();
				// npa is sent only once consent is known: GRANTED gives "0", REVOKED gives "1",
				// and UNKNOWN leaves the key out.
				if(AdMobWrapper.arePersonalizedAdsEnabled() != AdMobWrapper.Consent.UNKNOWN) {
					pb.putString("npa", AdMobWrapper.arePersonalizedAdsEnabled() == AdMobWrapper.Consent.GRANTED ? "0" : "1");
				}
				// rdp follows the same rule as an int: GRANTED gives 0 and REVOKED gives 1.
				if (AdMobWrapper.isRestrictedDataProcessingEnabled() != AdMobWrapper.Consent.UNKNOWN) {
					pb.putInt("rdp", AdMobWrapper.isRestrictedDataProcessingEnabled() == AdMobWrapper.Consent.GRANTED ? 0 : 1);
				}
				adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, pb);
				InterstitialAd.load(Velsavio.getActivity(), adUnitId, adBuilder.build(), new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
						// A load that finishes after nativeDestroyed is dropped, so native code
						// hears nothing of it and the field stays empty.
						if (destroyed) {
							return;
						}
						interstitial = interstitialAd;
						onInterstitialLoaded(findNetworkName(interstitialAd));
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						if (destroyed) {
							return;
						}
						ResponseInfo responseInfo = loadAdError.getResponseInfo();
						// Unlike the success path, the network here is the raw adapter class name,
						// or UNKNOWN when the error carries no response info. The message ends
						// with the numeric error code.
						onInterstitialLoadFailed(responseInfo != null ? responseInfo.getMediationAdapterClassName() : UNKNOWN_NETWORK, "Google AdMob Interstitial failed to load with error: " + loadAdError.getCode());
					}
				});
			}
		});
	}

	public void show() {
		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				// With no loaded ad, show does nothing and no native callback fires.
				if (interstitial!=null) {
					interstitial.setOnPaidEventListener(new OnPaidEventListener() {
						@Override
						public void onPaidEvent(AdValue adValue) {
							// Revenue arrives in micros and is scaled to currency units, e.g.
							// 2500000 micros becomes 2.5.
							onInterstitialImpressionRevenue(findNetworkName(interstitial), interstitial.getAdUnitId(), adValue.getCurrencyCode(), adValue.getValueMicros() / 1000000.0);
						}
					});
					interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							AdMobInterstitialWrapper.this.onInterstitialShowFailed(findNetworkName(interstitial), "Google AdMob Interstitial failed to show with error: " + adError.getCode());
							// Clearing the field after a failed or dismissed show makes isReady
							// false, so each loaded ad is shown at most once and a new load is
							// needed.
							AdMobInterstitialWrapper.this.interstitial = null;
						}

						@Override
						public void onAdShowedFullScreenContent() {
							AdMobInterstitialWrapper.this.onInterstitialShown(findNetworkName(interstitial));
						}

						@Override
						public void onAdDismissedFullScreenContent() {
							AdMobInterstitialWrapper.this.onInterstitialDismissed(findNetworkName(interstitial));
							AdMobInterstitialWrapper.this.interstitial = null;
						}
					});
					interstitial.show(Velsavio.getActivity());
				}
			}
		});
	}

	public boolean isReady() {
		return interstitial!=null;
	}

	/**
	 * Maps the adapter class name to a short label by lowercasing it and running substring tests
	 * in order, so the first match wins. A null ad, missing response info or an empty name gives
	 * UNKNOWN, as does a name that matches none of the eight tests.
	 */
	private static String findNetworkName(InterstitialAd interstitial) {
		if (interstitial==null) {
			return UNKNOWN_NETWORK;
		}

		ResponseInfo responseInfo = interstitial.getResponseInfo();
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
	 * Native receivers of the SDK events above, each given the network label from findNetworkName
	 * except the load failure.
	 */
	private native void onInterstitialLoaded(String adNetwork);
	private native void onInterstitialLoadFailed(String adNetwork, String error);
	private native void onInterstitialShown(String adNetwork);
	private native void onInterstitialShowFailed(String adNetwork, String error);
	private native void onInterstitialDismissed(String adNetwork);
	private native void onInterstitialImpressionRevenue(String adNetwork, String adUnitId, String currencyCode, double revenue);
}
