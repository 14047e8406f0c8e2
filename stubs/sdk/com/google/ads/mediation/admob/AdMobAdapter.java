/*
 * Stand-in for the Google Mobile Ads SDK's own adapter class (play-services-ads, which no registry
 * here serves with the API the project calls). Ad requests name it as the key of the AdMob network
 * extras; the stand-in's ads report it as the adapter that served them.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
