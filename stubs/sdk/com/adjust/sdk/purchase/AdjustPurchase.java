/*
 * Stand-in for the Adjust purchase-verification SDK (com.adjust.sdk.purchase), which no registry
 * serves. No verification server is here, so no purchase is verified: before init the answer is
 * unknown, after it not verified. No HTTP status comes back, so the status code is 0.
 */
package com.adjust.sdk.purchase;

import android.util.Log;

public final class AdjustPurchase {

    private static ADJPConfig config;

    private AdjustPurchase() {
    }

    public static synchronized void init(ADJPConfig adjpConfig) {
        config = adjpConfig;
    }

    public static synchronized void verifyPurchase(String itemSku, String itemToken, String developerPayload, OnADJPVerificationFinished listener) {
        ADJPVerificationInfo info;
        if (config == null) {
            info = new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateUnknown, 0, "AdjustPurchase is not initialised");
        } else {
            info = new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateNotVerified, 0,
                    "No verification server for app token " + config.appToken + " (" + config.environment + ")");
            Log.println(config.logLevel.priority, "AdjustPurchase", itemSku + ": " + info.getMessage());
        }
        listener.onVerificationFinished(info);
    }
}
