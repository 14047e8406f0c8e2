/*
 * Connects the IronSource demand-only SDK to the framework's interstitial and rewarded-video
 * calls, keyed by IronSource instance id. initializeSDK queues a block that hooks the activity
 * lifecycle, registers one listener per enabled format, starts the SDK for each of those formats
 * and then marks the adapter initialised. Load calls made before that block runs fail at once
 * rather than waiting. Two static sets record the instance ids reported ready, and a second load
 * for an id is refused until a show for that id clears the entry. Listener callbacks forward SDK
 * events to the inherited callbacks, while the lifecycle listener passes pause and resume to the
 * SDK.
 */
package com.velsavio.ads.ulam;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.velsavio.ads.NetworkInitialisationHelper;
import com.velsavio.ads.ulam.utilities.AdapterInitialisationParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterLoadParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterShowParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterUtils;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.HashSet;

public class IronSourceAdapter extends GenericAdapter {
    public static final String DEBUG_TAG = "MCAds - Ironsource";
    private static final String NETWORK = "ironsource";

    private static IronSourceAdapter.IronsourceInterstitialListener s_interstitialListener;
    private static IronSourceAdapter.IronsourceRewardedVideoListener s_rewardedVideoListener;
    private static IronSourceAdapter.IronsourceLogListener s_logListener;
    private static IronSourceAdapter.IronsourceActivityListener s_activityListener;
    private static boolean s_initialized = false;
    /**
     * Sent as the dynamic user id before every rewarded-video show; it stays empty until setUserId
     * is called.
     */
    private static String s_userId = "";

    /**
     * Instance ids reported ready by the SDK. They are added in the ready callbacks, removed when
     * a show is attempted, and used to refuse a duplicate load.
     */
    private static HashSet<String> interstitialsLoaded = new HashSet<>();
    private static HashSet<String> rewardedVideosLoaded = new HashSet<>();

    public static void setUserId(String userId) {
        IronSourceAdapter.s_userId = userId;
        IronSource.setUserId(userId);
    }

    //Data Protection Policy
    public static void setGDPRDataProtectionPolicy (boolean gdprApplies) {
        IronSource.setConsent(gdprApplies);
    }

    //Data Protection Policy
    public static void setCCPADataProtectionPolicy (boolean ccpaApplies) {
    //Do not sell is true, allow sell is false
        String do_not_sell_value = ccpaApplies ? "false" : "true";
        // Maps ccpaApplies true to do_not_sell "false" and false to "true".
        IronSource.setMetaData("do_not_sell", do_not_sell_value);
    }

    public static void setLoggingDebug(final boolean enable) {
        // Installs the log listener once, on the first enabling call; later calls, including ones
        // with false, leave the SDK's log listener as it is.
        if(enable && s_logListener == null) {
            s_logListener = new IronSourceAdapter.IronsourceLogListener();
            IronSource.setLogListener(s_logListener);
        }
    }

    /**
     * Always returns true. s_initialized only becomes true once the queued block has run, so loads
     * made in between return RequestFailed.
     */
    public static synchronized boolean initializeSDK(final AdapterInitialisationParametersCompanion initParameters) {
        if (s_initialized) {
            return true;
        }

        NetworkInitialisationHelper.getSharedInstance().queueAdapterInitialisationBlock(new Runnable() {
            @Override
            public void run() {
                s_activityListener = new  IronSourceAdapter.IronsourceActivityListener();
                Velsavio.addListener(s_activityListener);
                // The activity may already be running when the listener is added, so start and
                // resume are replayed by hand. That resume sets ignoreNextResume, so the first
                // real resume before any pause is not forwarded again.
                s_activityListener.onStart();
                s_activityListener.onResume(); //triggers IronSource.onResume

                final long initTimeBeginning = System.currentTimeMillis();

                // Each enabled format gets its own listener and its own initISDemandOnly call with
                // the same app key; a disabled format leaves its listener null.
                if(initParameters.shouldUseInterstitials() == true) {
                    s_interstitialListener = new  IronSourceAdapter.IronsourceInterstitialListener();
                    IronSource.setISDemandOnlyInterstitialListener(s_interstitialListener);
                    IronSource.initISDemandOnly(Velsavio.getActivity().getApplicationContext(), initParameters.getAppKey(), IronSource.AD_UNIT.INTERSTITIAL);
                }

                if(initParameters.shouldUseRewardedVideos() == true) {
                    s_rewardedVideoListener = new  IronSourceAdapter.IronsourceRewardedVideoListener();
                    IronSource.setISDemandOnlyRewardedVideoListener(s_rewardedVideoListener);
                    IronSource.initISDemandOnly(Velsavio.getActivity().getApplicationContext(), initParameters.getAppKey(), IronSource.AD_UNIT.REWARDED_VIDEO);
                }

                // Success is reported with no condition right after the init calls, along with the
                // time those calls took.
                onNetworkSDKInitialised(NETWORK, true, AdapterUtils.timeIntervalInSeconds(initTimeBeginning));
                s_initialized = true;
            }
        });
        return true;
    }

    public static boolean isSDKInitialized() {
        return s_initialized;
    }

    public static int loadInterstitial(final AdapterLoadParametersCompanion loadParameters) {
        // Early loads are not parked here, so the caller has to request again after
        // initialisation.
        if (!s_initialized) {
            return AdapterUtils.AdLoadState.RequestFailed.getValue();
        }

        // pointless to try and load an interstitial if we already have one for that instance id
        if(interstitialsLoaded.contains(loadParameters.getPlacementId())) {
            // Example: after onInterstitialAdReady for "A", a second load of "A" returns
            // RequestFailed here until showInterstitial("A") removes the id.
            Log.e(DEBUG_TAG, "Ironsource can only have one interstitial cached per instance id");
            return AdapterUtils.AdLoadState.RequestFailed.getValue();
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                // re-set our listener in case the ironsource current interstitial listener was switched
                if(s_interstitialListener != null) {
                    IronSource.setISDemandOnlyInterstitialListener(s_interstitialListener);
                }

                IronSource.loadISDemandOnlyInterstitial(Velsavio.getActivity(), loadParameters.getPlacementId());
            }
        });

        return AdapterUtils.AdLoadState.Requested.getValue();
    }

    public static int loadRewardedVideo(final AdapterLoadParametersCompanion loadParameters)
    {
        if(!s_initialized) {
            return AdapterUtils.AdLoadState.RequestFailed.getValue();
        }

        // pointless to try and load a rewarded video if we already have one for that instance id
        if(rewardedVideosLoaded.contains(loadParameters.getPlacementId())) {
            Log.e(DEBUG_TAG, "Ironsource can only have one rewarded video cached per instance id");
            return AdapterUtils.AdLoadState.RequestFailed.getValue();
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                // re-set our listener in case the ironsource current rewarded video listener was switched
                if(s_rewardedVideoListener != null) {
                    IronSource.setISDemandOnlyRewardedVideoListener(s_rewardedVideoListener);
                }

                IronSource.loadISDemandOnlyRewardedVideo(Velsavio.getActivity(), loadParameters.getPlacementId());
            }
        });

        return AdapterUtils.AdLoadState.Requested.getValue();
    }

    public static boolean showInterstitial(final AdapterShowParametersCompanion showParameters) {
        // immediately remove it from the loaded set whenever showing
        interstitialsLoaded.remove(showParameters.getPlacementId());
        // Readiness is checked on the caller's thread after the id has been cleared. A false
        // result returns false with no failure callback, and it still frees the id for a new load.
        boolean ready = IronSource.isISDemandOnlyInterstitialReady(showParameters.getPlacementId());

        if(!ready) {
            Log.e(DEBUG_TAG, "Ironsource has no interstitial available!");
            return false;
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                IronSource.showISDemandOnlyInterstitial(showParameters.getPlacementId());
            }
        });

        return true;
    }

    public static boolean showRewardedVideo(final AdapterShowParametersCompanion showParameters) {
        // immediately remove it from the loaded set whenever showing
        rewardedVideosLoaded.remove(showParameters.getPlacementId());
        // Same clear-then-check order as showInterstitial, using the rewarded-video availability
        // query.
        boolean ready = IronSource.isISDemandOnlyRewardedVideoAvailable(showParameters.getPlacementId());

        if(!ready) {
            Log.e(DEBUG_TAG, "Ironsource has no rewarded video available!");
            return false;
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                // Parameters from an earlier show are cleared before the current user id and
                // custom parameters are set. All of this runs in the same UI event just before the
                // show, so the values apply to this show.
                IronSource.clearRewardedVideoServerParameters();
                IronSource.setDynamicUserId(s_userId);
                IronSource.setRewardedVideoServerParameters(showParameters.getCustomParameters());
                IronSource.showISDemandOnlyRewardedVideo(showParameters.getPlacementId());
            }
        });

        return true;
    }

    private static class IronsourceLogListener implements LogListener {
        @Override
        public void onLog(IronSourceLogger.IronSourceTag tag, String message, int level) {
            // The tag is not used; the level number and the message are logged at debug level
            // under the tag IronSource.
            Log.d("IronSource", String.valueOf(level) + " - " + message);
        }
    }

    private static class IronsourceActivityListener extends AbstractActivityListener {
        /**
         * True after a forwarded resume and false after a pause, so at most one onResume reaches
         * the SDK per pause cycle.
         */
        private boolean ignoreNextResume = false;

        @Override
        public void onResume() {
            if(ignoreNextResume == false) {
                ignoreNextResume = true;
                IronSource.onResume(Velsavio.getActivity());
            }
        }

        @Override
        public void onPause() {
            ignoreNextResume = false;
            IronSource.onPause(Velsavio.getActivity());
        }
    }

    private static class IronsourceInterstitialListener implements ISDemandOnlyInterstitialListener {
        @Override
        public void onInterstitialAdReady(String instanceId) {
            // Recorded before reporting, so any load for this id made from within the callback is
            // refused.
            interstitialsLoaded.add(instanceId);
            onInterstitialLoaded(instanceId, NETWORK);
        }

        @Override
        public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
            // Interstitial errors are reported as "code: message", while the rewarded-video
            // listener passes only the message.
            onInterstitialFailedToLoad(ironSourceError.getErrorCode() + ": " + ironSourceError.getErrorMessage(), instanceId, NETWORK);
        }

        @Override
        public void onInterstitialAdOpened(String instanceId) {
            onInterstitialShown(instanceId, NETWORK);
        }

        @Override
        public void onInterstitialAdClosed(String instanceId) {
            onInterstitialDismissed(instanceId, NETWORK);
        }

        @Override
        public void onInterstitialAdShowFailed(String instanceId, IronSourceError ironSourceError) {
            onInterstitialFailedToShow(ironSourceError.getErrorCode() + ": " + ironSourceError.getErrorMessage(), instanceId, NETWORK);
        }

        @Override
        public void onInterstitialAdClicked(String instanceId) {
            onInterstitialClicked(instanceId, NETWORK);
        }
    }

    private static class IronsourceRewardedVideoListener implements ISDemandOnlyRewardedVideoListener {

        @Override
        public void onRewardedVideoAdLoadSuccess(String instanceId) {
            // Same record-then-report order as the interstitial ready callback, using the
            // rewarded-video set.
            rewardedVideosLoaded.add(instanceId);
            onRewardedVideoLoaded(instanceId, NETWORK);
        }

        @Override
        public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
            onRewardedVideoFailedToLoad(ironSourceError.getErrorMessage(), instanceId, NETWORK);
        }

        @Override
        public void onRewardedVideoAdOpened(String instanceId) {
            onRewardedVideoShown(instanceId, NETWORK);
        }

        @Override
        public void onRewardedVideoAdClosed(String instanceId) {
            onRewardedVideoDismissed(instanceId, NETWORK);
        }

        @Override
        public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironSourceError) {
            onRewardedVideoFailedToShow(ironSourceError.getErrorMessage(), instanceId, NETWORK);
        }

        @Override
        public void onRewardedVideoAdClicked(String instanceId) {
            onRewardedVideoClicked(instanceId, NETWORK);
        }

        @Override
        public void onRewardedVideoAdRewarded(String instanceId) {
            // This callback provides no reward name or amount, so an empty name and 0 are
            // reported.
            onRewardedVideoRewarded(instanceId, "", 0, NETWORK);
        }
    }
}
