/*
 * Sets up the IronSource SDK once and passes app-wide settings to it: user segment, user id,
 * logging and data-protection consent. initialize marks the SDK as initialized straight away,
 * applies the segment, then queues a block with the shared network initialisation helper. That
 * block registers impression tracking, initializes the rewarded video and banner units, hooks
 * activity pause and resume into the SDK and tells native code the SDK is ready. The interstitial
 * and rewarded wrappers check sdkInitialized before loading, and impression revenue for
 * interstitials and rewarded videos goes to native methods in USD.
 */
package com.velsavio.ads.ironsource;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.velsavio.ads.NetworkInitialisationHelper;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;

import java.util.HashMap;
import java.util.Map;

public class IronSourceWrapper {
    /**
     * Set at the start of initialize, before the queued SDK init runs; sdkInitialized returns this
     * flag.
     */
    private static boolean initialized = false;
    private static IronSourceLogListener logListener;
    private static final IronSourceImpressionDataListener impressionDataListener = new IronSourceImpressionDataListener();

    public static synchronized boolean initialize(final String appKey, String segmentName, HashMap<String, String> customSegmentValues) {
        if (initialized) {
            return true;
        }

        initialized = true;

        // segmentName must not be null; an empty name skips segment setup entirely, custom values
        // included.
        if (!segmentName.isEmpty()) {
            IronSourceSegment segment = new IronSourceSegment();
            segment.setSegmentName(segmentName);

            // At most five custom values are applied. Example: with seven entries the counter
            // falls 4, 3, 2, 1, 0 over the first five, then the sixth takes it to -1, which logs
            // and stops. HashMap order decides which five are kept.
            int leftCustomValues = 5;
            for (Map.Entry<String, String> customValue : customSegmentValues.entrySet()) {
                if (--leftCustomValues < 0) {
                    Log.e("IronSource", "IronSource only supports 5 custom values per segment!");
                    break;
                }

                segment.setCustom(customValue.getKey(), customValue.getValue());
            }

            IronSource.setSegment(segment);
        }

        NetworkInitialisationHelper.getSharedInstance().queueAdapterInitialisationBlock(new Runnable() {
            public void run() {
                IronSource.addImpressionDataListener(impressionDataListener);
                // Only the rewarded video and banner ad units are passed to init here.
                IronSource.init(Velsavio.getActivity(), appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
                IronSource.init(Velsavio.getActivity(), appKey, IronSource.AD_UNIT.BANNER);
                
                // Init for activity resume / activity pause
                IronSourceActivityListener listener = new IronSourceActivityListener();
                Velsavio.addListener(listener);
                // Called directly so the SDK gets its start and resume without waiting for the
                // next lifecycle event; the listener's flag then skips a second resume until a
                // pause.
                listener.onStart();
                listener.onResume();

                // Native code is told the SDK is ready once the init calls above have returned.
                callSDKInitializedCallback();

                // validate the SDK integration only in debuggable builds
                if ((Velsavio.getActivity().getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    IntegrationHelper.validateIntegration(Velsavio.getActivity());
                }
            }
        });

        return true;
    }

    public static void setUserId(String uid) {
        IronSource.setDynamicUserId(uid);
    }

    public static boolean sdkInitialized() {
        return IronSourceWrapper.initialized;
    }

    public static void setLoggingDebug(boolean enabled) {
        // The log listener is installed once; passing false leaves an installed listener in place.
        if (enabled && logListener == null) {
            IronSource.setLogListener(logListener = new IronSourceLogListener());
        }
    }

    public static void setGDPRDataProtectionPolicy(boolean isConsentGiven) {
        IronSource.setConsent(isConsentGiven);
    }

    public static void setCCPADataProtectionPolicy(boolean allowSale) {
        // The value is inverted for the metadata key: allowSale true sends "false", allowSale
        // false sends "true".
        IronSource.setMetaData("do_not_sell", allowSale ? "false" : "true");
    }

    /**
     * Network, ad unit and revenue must all be non-null, because the listener compares the unit
     * string and passes revenue on as a primitive double.
     */
    private static Boolean isImpressionDataValid(ImpressionData data) {
        if (data == null) {
            return false;
        }

        if (data.getAdNetwork() == null || data.getAdUnit() == null || data.getRevenue() == null) {
            return false;
        }

        return true;
    }

    private static class IronSourceLogListener implements LogListener {

        @Override
        public void onLog(IronSourceLogger.IronSourceTag ironSourceTag, String s, int level) {
            Log.d("IronSource", "" + level + " - " + s);
        }
    }

    private static class IronSourceImpressionDataListener implements ImpressionDataListener {

        @Override
        public void onImpressionSuccess(ImpressionData impressionData) {
            if (!isImpressionDataValid(impressionData)) {
                Log.d("IronSource", "ImpressionData provided by IronSource not valid; aborting onImpressionSuccess");
                return;
            }

            // Only the "interstitial" and "rewarded_video" ad units are forwarded; impressions for
            // any other unit are dropped.
            if (impressionData.getAdUnit().equals("interstitial")) {
                IronSourceWrapper.onInterstitialImpressionRegistered(impressionData.getAdNetwork(),
                        impressionData.getAdUnit(), "USD", impressionData.getRevenue());
            } else if (impressionData.getAdUnit().equals("rewarded_video")) {
                IronSourceWrapper.onRewardedVideoImpressionRegistered(impressionData.getAdNetwork(),
                        impressionData.getAdUnit(), "USD", impressionData.getRevenue());
            }
        }
    }

    /**
     * ignoreNextResume keeps back-to-back onResume calls from reaching the SDK twice. Example: the
     * direct onResume in initialize sets it, so a following lifecycle onResume is skipped; onPause
     * clears it, so the resume after a pause is passed on.
     */
    private static class IronSourceActivityListener extends AbstractActivityListener {
        private boolean ignoreNextResume = false;

        @Override
        public void onResume() {
            if (!ignoreNextResume) {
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

    private static native void callSDKInitializedCallback();
    private static native void onInterstitialImpressionRegistered(String network, String format, String currencyCode, double value);
    private static native void onRewardedVideoImpressionRegistered(String network, String format, String currencyCode, double value);
}
