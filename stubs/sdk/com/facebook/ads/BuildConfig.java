/*
 * Stand-in for the Audience Network SDK's build constants (see AudienceNetworkAds): its version,
 * which the integration validator reads.
 */
package com.facebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "stand-in";
}
