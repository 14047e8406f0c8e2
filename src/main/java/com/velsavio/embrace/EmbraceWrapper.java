/*
 * Starts the Embrace SDK from an activity and forwards breadcrumbs only after a successful start;
 * failures are logged, not thrown.
 */
package com.velsavio.embrace;

import android.app.Activity;
import android.util.Log;

import io.embrace.android.embracesdk.Embrace;

public class EmbraceWrapper {
    private static boolean _started = false;

    public static void init(Activity activity) {
        try {
            Embrace.getInstance().start(activity);
            _started = true;
        }
        catch(Exception e)
        {
            Log.e("EmbraceWrapper", "init failed: " + e.getMessage(), e);
        }
    }

    public static void logBreadcrumb(String arg) {
        // Until start succeeds, breadcrumbs are dropped and only an error is logged.
        if(_started) {
            Embrace.getInstance().logBreadcrumb(arg);
        }
        else{
            Log.e("EmbraceWrapper", "logBreadcrumb failed");
        }
    }
}
