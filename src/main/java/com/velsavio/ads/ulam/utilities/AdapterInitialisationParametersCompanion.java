package com.velsavio.ads.ulam.utilities;

import java.util.Map;

/**
 * Java view of a native AdapterInitialisationParameters object. Every getter calls into native
 * code on each use, so nothing is cached and values reflect the native object at call time.
 */
public class AdapterInitialisationParametersCompanion {
    /**
     * Address of the native object; it must stay valid for as long as this companion is used,
     * since every getter dereferences it.
     */
    private final long cppPointer;

    public AdapterInitialisationParametersCompanion(long cppPointer)
    {
        this.cppPointer = cppPointer;
    }

    public long getCppPointer() { return cppPointer; }

    public String getAppKey() { return getCppAppKey(cppPointer); }
    /**
     * A new array comes back on every call, so callers that loop should hold the result rather
     * than call again.
     */
    public String[] getZoneIds() { return getCppZoneIds(cppPointer); }
    public Map<String, String> getInitialisationParams() { return getCppInitialisationParams(cppPointer); }
    public boolean shouldUseInterstitials() { return getCppUseInterstitials(cppPointer); }
    public boolean shouldUseRewardedVideos() { return getCppUseRewardedVideos(cppPointer); }

    /**
     * getCppAppKey - Pass on to the CPP the getAppKey method call on the AdapterInitialisationParameters object
     */
    private native String getCppAppKey(long cppPointer);

    /**
     * getCppZoneIds - Pass on to the CPP the getZoneIds method call on the AdapterInitialisationParameters object
     */
    private native String[] getCppZoneIds(long cppPointer);

    /**
     * getCppInitialisationParams - Pass on to the CPP the getInitialisationParams method call on the AdapterInitialisationParameters object
     */
    private native Map<String, String> getCppInitialisationParams(long cppPointer);

    /**
     * getCppUseInterstitials - Pass on to the CPP the shouldUseInterstitials method call on the AdapterInitialisationParameters object
     */
    private native boolean getCppUseInterstitials(long cppPointer);

    /**
     * getCppUseRewardedVideos - Pass on to the CPP the shouldUseRewardedVideos method call on the AdapterInitialisationParameters object
     */
    private native boolean getCppUseRewardedVideos(long cppPointer);
}
