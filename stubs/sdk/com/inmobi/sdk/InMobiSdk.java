/*
 * Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads: the registry here serves it
 * only as 7.2.7, which lacks AdMetaInfo and SdkInitializationListener), with only the members the
 * project calls. There is no ad server: an init with a non-empty account id succeeds, an empty one
 * fails; see InMobiInterstitial for the ads. The consent is kept as given; each init and consent
 * update is logged under "InMobi". Listeners are answered on the main thread.
 */
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public final class InMobiSdk {
    public enum LogLevel {NONE, ERROR, DEBUG}

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static String accountId;
    private static JSONObject consent;
    private static LogLevel logLevel = LogLevel.NONE;

    private InMobiSdk() {
    }

    public static void init(Context context, final String accountId, JSONObject consent, final SdkInitializationListener listener) {
        Log.i("InMobi", "init " + accountId + " " + consent);
        updateGDPRConsent(consent);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (accountId == null || accountId.isEmpty()) {
                    listener.onInitializationComplete(new Error("No account id"));
                    return;
                }
                synchronized (InMobiSdk.class) {
                    InMobiSdk.accountId = accountId;
                }
                listener.onInitializationComplete(null);
            }
        });
    }

    public static synchronized boolean isSDKInitialized() {
        return accountId != null;
    }

    public static synchronized void updateGDPRConsent(JSONObject consent) {
        Log.i("InMobi", "consent " + consent);
        InMobiSdk.consent = consent;
    }

    public static synchronized void setLogLevel(LogLevel logLevel) {
        InMobiSdk.logLevel = logLevel;
    }
}
