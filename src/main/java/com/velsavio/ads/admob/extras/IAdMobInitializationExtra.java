package com.velsavio.ads.admob.extras;

/**
 * Implementations start the AdMob SDKs once, with logging and age-of-consent flags.
 */
public interface IAdMobInitializationExtra {
    /**
     * Used to initialize the AdMob SDKs.
     * @param enableLogging True to have AdMob display it's logs, false otherwise.
     * @param isUnderAgeOfConsent True if age of consent is necessary to proceed, false otherwise.
     */
    public void initialize(boolean enableLogging, boolean isUnderAgeOfConsent);
}
