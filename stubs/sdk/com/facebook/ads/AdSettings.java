/*
 * Stand-in for the Audience Network SDK's settings (see AudienceNetworkAds): the data processing
 * options (Limited Data Use), kept as given and logged under "AudienceNetwork", as is the SDK's
 * debugger turned on.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class AdSettings {
    private static String dataProcessingOptions = "";

    private AdSettings() {
    }

    public static void setDataProcessingOptions(String[] options) {
        setOptions(Arrays.toString(options));
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        setOptions(Arrays.toString(options) + " " + country + " " + state);
    }

    public static void turnOnSDKDebugger(Context context) {
        Log.i("AudienceNetwork", "SDK debugger on");
    }

    private static synchronized void setOptions(String options) {
        Log.i("AudienceNetwork", "data processing options " + options);
        dataProcessingOptions = options;
    }
}
