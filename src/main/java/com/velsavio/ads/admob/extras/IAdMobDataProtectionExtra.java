package com.velsavio.ads.admob.extras;

/**
 * Implementations pass the user's consent choices to the ad SDKs; each method sets one consent
 * state.
 */
public interface IAdMobDataProtectionExtra {
    /**
     * Indicate that the user has not provided explicit data protection consent.
     */
    public void forwardNoDataProtection();

    /**
     * Indicate that the user has consented to be tracked.
     * @param isConsentGiven Indicates if the user consented to data tracking.
     */
    public void forwardGDPR(boolean isConsentGiven);

    /**
     * Indicate that the user has consented with the California CCPA.
     * @param allowSale Indicates if the user allows data sale
     */
    public void forwardCCPA(boolean allowSale);
}
