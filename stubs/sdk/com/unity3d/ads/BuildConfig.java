/*
 * Stand-in for the Unity Ads SDK's build constants (see UnityAds): its version, which the
 * integration validator reads.
 */
package com.unity3d.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "stand-in";
}
