/*
 * Holds the shared ad-consent state and starts the Mobile Ads SDK. Consent setters called before
 * init() has run on the UI thread are queued and replayed there in call order. After that, the
 * GDPR and CCPA setters update the two Consent fields the interstitial and rewarded wrappers read
 * to build request extras, and each setter forwards to every registered data-protection extra,
 * with GDPR and CCPA also sent to IronSource. Once the SDK reports initialization, each
 * initialization extra learns whether any consent is known and whether to personalize, and native
 * code gets onSDKInitialized.
 */
package com.velsavio.ads.admob;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ironsource.mediationsdk.IronSource;
import com.velsavio.ads.admob.extras.IAdMobDataProtectionExtra;
import com.velsavio.ads.admob.extras.IAdMobInitializationExtra;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.ArrayList;

public class AdMobWrapper {
	public enum Consent {UNKNOWN, GRANTED, REVOKED}
	private static final String TAG = AdMobWrapper.class.getSimpleName();

	private interface MiniTask {
		public void run();
	}

	private static boolean s_initialized = false;
	private static boolean s_preInitializationReady = false;
	private static ArrayList<IAdMobInitializationExtra> initializationExtras = new ArrayList<>();
	private static ArrayList<IAdMobDataProtectionExtra> dataProtectionExtrasExtras  = new ArrayList<>();
	/**
	 * Also guards the ready flag; queued setter calls wait here until init's UI-thread task
	 * replays them.
	 */
	private static ArrayList<MiniTask> preInitializationTasks  = new ArrayList<>();
	private static Consent s_personalizedAds = Consent.UNKNOWN; // npa
	private static Consent s_sell_data = Consent.UNKNOWN;	// ccpa

	// no data protection policy - no ccpa.
	public static void setNoDataProtectionPolicy() {
		// Before init's task has run, the call is saved with its argument and replayed later, so a
		// policy set early is kept.
		synchronized (preInitializationTasks) {
			if(!s_preInitializationReady) {
				preInitializationTasks.add(new MiniTask() {
					@Override
					public void run() {
						setNoDataProtectionPolicy();
					}
				});

				return;
			}
		}

		for (IAdMobDataProtectionExtra extra : dataProtectionExtrasExtras) {
			extra.forwardNoDataProtection();
		}
	}

	// GDPR data protection policy - npa
	public static void setGDPRDataProtectionPolicy(final boolean hasUserConsent) {
		synchronized (preInitializationTasks) {
			if(!s_preInitializationReady) {
				preInitializationTasks.add(new MiniTask() {
					@Override
					public void run() {
						setGDPRDataProtectionPolicy(hasUserConsent);
					}
				});

				return;
			}
		}
		// true maps to GRANTED, which the ad wrappers send as npa "0".
		s_personalizedAds = hasUserConsent ? Consent.GRANTED : Consent.REVOKED;
		for (IAdMobDataProtectionExtra extra : dataProtectionExtrasExtras) {
			extra.forwardGDPR(hasUserConsent);
		}
	 	IronSource.setConsent(hasUserConsent);
	}

	// CCPA data protection policy - rdp
	public static void setCCPADataProtectionPolicy(final boolean restricted_data_processing_enabled) {
		synchronized (preInitializationTasks) {
			if(!s_preInitializationReady) {
				preInitializationTasks.add(new MiniTask() {
					@Override
					public void run() {
						setCCPADataProtectionPolicy(restricted_data_processing_enabled);
					}
				});

				return;
			}
		}

		// admob
		SharedPreferences mPrefs = Velsavio.getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		// For true this gives gad_rdp 0, s_sell_data GRANTED (rdp 0 in requests) and do_not_sell
		// "false"; false gives 1, REVOKED (rdp 1) and "true".
		editor.putInt("gad_rdp", !restricted_data_processing_enabled ? 1 : 0);
		editor.commit();
		s_sell_data = restricted_data_processing_enabled ? Consent.GRANTED : Consent.REVOKED;
		for (IAdMobDataProtectionExtra extra : dataProtectionExtrasExtras) {
			extra.forwardCCPA(restricted_data_processing_enabled);
		}

		// ironsource
		IronSource.setMetaData("do_not_sell", restricted_data_processing_enabled ? "false" : "true");
	}

	public static Consent arePersonalizedAdsEnabled() {
		return s_personalizedAds;
	}

	public static Consent isRestrictedDataProcessingEnabled() {
		return s_sell_data;
	}

	public static synchronized boolean init(String jsonParams) {
		if (s_initialized) {
			return true;
		}

		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				synchronized (preInitializationTasks) {
					// The flag is set before replaying, so each replayed setter runs its body
					// instead of adding itself back to the list being iterated.
					s_preInitializationReady = true;
					for (MiniTask task: preInitializationTasks) {
						task.run();
					}
					preInitializationTasks.clear();
				}
				// Replay runs before the SDK starts, so the consent fields are already set when
				// the completion callback reads them.
				MobileAds.initialize(Velsavio.getActivity(), new OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(InitializationStatus initializationStatus) {
						// Set only on completion, so an init() call made before then queues
						// another start, while after it init() returns true at once.
						s_initialized = true;

						for (IAdMobInitializationExtra iAdMobInitializationExtra : initializationExtras) {
							boolean dpSet = AdMobWrapper.s_personalizedAds != Consent.UNKNOWN;
							dpSet |= AdMobWrapper.s_sell_data != Consent.UNKNOWN;

							// A known CCPA value takes precedence over GDPR: GDPR REVOKED with
							// CCPA GRANTED gives dpSet true and personalized true, while both
							// UNKNOWN give false and false.
							boolean personalized = AdMobWrapper.s_sell_data != Consent.UNKNOWN ? AdMobWrapper.s_sell_data == Consent.GRANTED : AdMobWrapper.s_personalizedAds == Consent.GRANTED;

							iAdMobInitializationExtra.initialize(dpSet, personalized);
						}

						onSDKInitialized();
					}
				});
				setupTestDevice();
			}
		});

		return true;
	}

	public static boolean isInitialized() {
		return s_initialized;
	}

	private static void setupTestDevice() {
	}

	/**
	 * Extras added after initialization completes are never passed to initialize, since the loop
	 * runs once in the completion callback.
	 */
	public static void addInitializationExtra(IAdMobInitializationExtra iAdMobInitializationExtra) {
		initializationExtras.add(iAdMobInitializationExtra);
	}

	public static void addDataProtectionExtra(IAdMobDataProtectionExtra iAdMobDataProtectionExtra) {
		dataProtectionExtrasExtras.add(iAdMobDataProtectionExtra);
	}

	public static native void onSDKInitialized();
}
