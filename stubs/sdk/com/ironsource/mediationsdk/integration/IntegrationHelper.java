/*
 * Stand-in for the ironSource SDK's integration check (mediationsdk; see IronSource): logs that the
 * SDK is the stand-in, which has no mediation adapters.
 */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "ironSource SDK stand-in: no mediation adapters");
    }
}
