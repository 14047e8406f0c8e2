/*
 * Thin static forwarders to Firebase, backed by the Crashlytics singleton for crash reporting and
 * custom keys and by an Analytics instance fetched for the current activity on each call. Each
 * consent method builds a map holding only its own consent type and passes it to setConsent. The
 * private methods wrap user id, generic events and ad impression events. Activity-based methods
 * depend on Velsavio.getActivity() at the time of the call, so they are meant for use while an
 * activity is set.
 */
package com.velsavio.crashlytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velsavio.framework.Velsavio;

import java.util.EnumMap;
import java.util.Map;

/**
 * Thin static wrappers over Firebase Crashlytics and Analytics. Every Analytics call uses the
 * current Velsavio activity as its context.
 */
public class MCCrashlytics
{
    /*
        Enables crash reporting.
     */
    public static void enableCrashReporting()
    {
        // Crashlytics is a process-wide singleton, so no activity is needed here, unlike the
        // Analytics calls below.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    /*
        Enables analytics reporting.
     */
    public static void enableAnalyticsReporting()
    {
        FirebaseAnalytics.getInstance(Velsavio.getActivity()).setAnalyticsCollectionEnabled(true);
    }

    /*
        Disables analytics reporting.
     */
    public static void disableAnalyticsReporting()
    {
        FirebaseAnalytics.getInstance(Velsavio.getActivity()).setAnalyticsCollectionEnabled(false);
    }

    /*
        Sets analytics storage consent
     */
    public static void updateAnalyticsStorageConsent(boolean granted)
    {
        // An EnumMap keyed by the consent type enum; only one entry is put, so one call sets only
        // that one consent type.
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);

        // true maps to GRANTED and false to DENIED, and the same mapping is used by the three ad
        // consent methods below.
        consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, granted ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);

        FirebaseAnalytics.getInstance(Velsavio.getActivity()).setConsent(consentSettings);
    }

    /*
        Sets the ad storage consent
     */
    public static void updateAdStorageConsent(boolean granted)
    {
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);

        consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, granted ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);

        FirebaseAnalytics.getInstance(Velsavio.getActivity()).setConsent(consentSettings);
    }

    /*
        Sets the ad user data consent
    */
    public static void updateAdUserDataConsent(boolean granted)
    {
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);

        consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, granted ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);

        FirebaseAnalytics.getInstance(Velsavio.getActivity()).setConsent(consentSettings);
    }

    /*
        Sets the ad personalization consent
    */
    public static void updateAdPersonalizationConsent(boolean granted)
    {
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);

        consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, granted ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);

        FirebaseAnalytics.getInstance(Velsavio.getActivity()).setConsent(consentSettings);
    }

    /*
        Logs the provided throwable/exception as a non fatal
        event to firebase.
     */
    public static void logException(Throwable throwable)
    {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    /*
        Internal only, do not expose.
     */
    private static void setString(String key, String value)
    {
        // Attaches a string key-value pair to later crash reports; a second call with the same key
        // replaces the value.
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    private static void setUserId(String velsavioID)
    {
        FirebaseAnalytics fb = FirebaseAnalytics.getInstance(Velsavio.getActivity());
        // The same id is set both as the Analytics user id and as the user_ingame_id user
        // property, so it shows up in both places in reports.
        fb.setUserId(velsavioID);
        fb.setUserProperty("user_ingame_id", velsavioID);
    }

    /*
        Internal only, do not expose.
     */
    private static void logEvent(String eventName, Bundle eventParams)
    {
        FirebaseAnalytics.getInstance(Velsavio.getActivity()).logEvent(eventName, eventParams);
    }

    /*
        Internal only, do not expose.
        logs ad_impression events to GA
     */
    private static void logAdImpressionEvent(String adPlatform, String adSource, String adFormat, String adUnitName, String currency, double earnings, String customAdImpressionEventName)
    {
        // The bundle carries ad platform, source, format, unit name, currency and the earnings as
        // the value parameter, and is sent under whichever event name is chosen below.
        Bundle params = new Bundle();
        params.putString("ad_platform", adPlatform);
        params.putString("ad_source", adSource);
        params.putString("ad_format", adFormat);
        params.putString("ad_unit_name", adUnitName);
        params.putString("currency", currency);
        params.putDouble("value", earnings);

        // Passing exactly ad_impression as the custom name is rejected with an AssertionError
        // rather than silently using the default.
        if (customAdImpressionEventName.compareTo("ad_impression") == 0)
            throw new AssertionError("MCCrashlytics :: customAdImpression event name is the same as the default from Google! This will cause the event to be reported normally and handled by their standard algorithm!");

        String impressionEvent = "ad_impression";
        // An empty custom name falls back to ad_impression; for example, "" logs ad_impression
        // while "my_impression" logs my_impression with the same parameters.
        if(customAdImpressionEventName.isEmpty() == false)
            impressionEvent = customAdImpressionEventName;

        FirebaseAnalytics.getInstance(Velsavio.getActivity()).logEvent(impressionEvent, params);
    }
}
