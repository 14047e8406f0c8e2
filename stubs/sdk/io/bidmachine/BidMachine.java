/*
 * Stand-in for the BidMachine SDK (io.bidmachine:ads, which the registry here does not serve), with
 * only the members the project calls. There is no auction server: an initialize with a non-empty
 * seller id initialises the SDK; see AdRequest for the bids and FullScreenAd for the ads. Consent,
 * the networks registered and the bid notifications are kept as given and, with logging enabled,
 * logged under "BidMachine". Listeners are answered on the main thread.
 */
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public final class BidMachine {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile boolean loggingEnabled;
    private static String sellerId;
    private static Boolean subjectToGDPR;
    private static boolean hasConsent;
    private static String consentString;
    private static String usPrivacyString;
    private static List<NetworkConfig> networks = Arrays.asList();

    private BidMachine() {
    }

    public static void initialize(Context context, final String sellerId, final InitializationCallback callback) {
        log("initialize " + sellerId);
        if (sellerId == null || sellerId.isEmpty()) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                synchronized (BidMachine.class) {
                    BidMachine.sellerId = sellerId;
                }
                callback.onInitialized();
            }
        });
    }

    static synchronized boolean isInitialized() {
        return sellerId != null;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static synchronized void setSubjectToGDPR(boolean subject) {
        log("setSubjectToGDPR " + subject);
        subjectToGDPR = subject;
    }

    public static synchronized void setConsentConfig(boolean hasConsent, String consentString) {
        log("setConsentConfig " + hasConsent + " " + consentString);
        BidMachine.hasConsent = hasConsent;
        BidMachine.consentString = consentString;
    }

    public static synchronized void setUSPrivacyString(String usPrivacyString) {
        log("setUSPrivacyString " + usPrivacyString);
        BidMachine.usPrivacyString = usPrivacyString;
    }

    public static synchronized void registerNetworks(NetworkConfig... networks) {
        log("registerNetworks " + Arrays.toString(networks));
        BidMachine.networks = Arrays.asList(networks);
    }

    static void log(String message) {
        if (loggingEnabled) {
            Log.i("BidMachine", message);
        }
    }
}
