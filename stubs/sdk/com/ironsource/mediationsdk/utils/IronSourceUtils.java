/*
 * Stand-in for the ironSource SDK's utilities (mediationsdk; see IronSource): its version, which
 * the integration validator reads.
 */
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    public static String getSDKVersion() {
        return "stand-in";
    }
}
