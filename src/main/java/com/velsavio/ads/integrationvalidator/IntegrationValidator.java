/*
 * Writes to the debug log, for each of eight ad SDKs, whether its main class and its AdMob and
 * ironSource adapter classes can be loaded, and which version each one reports.
 * validateIntegration calls validateSDK once per SDK in a fixed alphabetical order. validateSDK
 * probes classes with checkExistence and reads versions through one of three reflection helpers;
 * each helper returns null when a lookup fails. Adapters are checked only when the SDK class
 * itself loads, and a null adapter class name skips that adapter. Nothing is returned apart from
 * true; all output goes to the log under TAG.
 */
package com.velsavio.ads.integrationvalidator;

import android.app.Activity;
import android.util.Log;

import com.velsavio.framework.Velsavio;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IntegrationValidator {
    
    static final String TAG = "IntegrationValidator";
    
    static final String ADMOB = "AdMob";
    static final String ADMOB_CLASS = "com.google.android.gms.ads.MobileAds";
    static final String ADMOB_ADAPTER = "AdMob Adapter for ";
    static final String ADMOB_IRONSOURCE_CLASS = "com.ironsource.adapters.admob.AdMobAdapter";
    
    static final String IRONSOURCE = "ironSource";
    static final String IRONSOURCE_CLASS = "com.ironsource.mediationsdk.utils.IronSourceUtils";
    static final String IRONSOURCE_ADMOB_CLASS = "com.google.ads.mediation.ironsource.BuildConfig";
    static final String IRONSOURCE_ADAPTER = "ironSource Adapter for ";
    
    static final String UNITYADS = "UnityAds";
    static final String UNITYADS_CLASS = "com.unity3d.ads.BuildConfig";
    static final String UNITYADS_ADMOB_CLASS = "com.google.ads.mediation.unity.BuildConfig";
    static final String UNITYADS_IRONSOURCE_CLASS = "com.ironsource.adapters.unityads.UnityAdsAdapter";
    static final String ADCOLONY = "AdColony";
    static final String ADCOLONY_CLASS = "com.adcolony.sdk.AdColony";
    static final String ADCOLONY_ADMOB_CLASS = "com.jirbo.adcolony.BuildConfig";
    static final String ADCOLONY_IRONSOURCE_CLASS = "com.ironsource.adapters.adcolony.AdColonyAdapter";
    static final String VUNGLE = "Vungle";
    static final String VUNGLE_CLASS = "com.vungle.warren.BuildConfig";
    static final String VUNGLE_ADMOB_CLASS = "com.vungle.mediation.BuildConfig";
    static final String VUNGLE_IRONSROUCE_CLASS = "com.ironsource.adapters.vungle.VungleAdapter";
    static final String FAN = "Facebook Audience Network";
    static final String FAN_CLASS = "com.facebook.ads.BuildConfig";
    static final String FAN_ADMOB_CLASS = "com.google.ads.mediation.facebook.BuildConfig";
    static final String FAN_IRONSOURCE_CLASS = "com.ironsource.adapters.facebook.FacebookAdapter";
    static final String TAPJOY = "Tapjoy";
    static final String TAPJOY_CLASS = "com.tapjoy.BuildConfig";
    static final String TAPJOY_ADMOB_CLASS = "com.google.ads.mediation.tapjoy.BuildConfig";
    static final String TAPJOY_IRONSOURCE_CLASS = "com.ironsource.adapters.tapjoy.TapjoyAdapter";
    static final String MOPUB = "MoPub";
    static final String MOPUB_CLASS = "com.mopub.mobileads.base.BuildConfig";
    static final String MOPUB_ADMOB_CLASS = "com.mopub.mobileads.dfp.adapters.BuildConfig";
    
    /**
     * Name of the static String field read from the SDK and adapter classes whose version is not
     * fetched through a method.
     */
    static final String VERSION_NAME = "VERSION_NAME";
    /**
     * Public field read from the object that the ironSource integration-data method returns.
     */
    static final String VERSION_LOWERCASE = "version";
    static final String INTEGRATION_DATA_METHOD_IRONSOURCE = "getIntegrationData";
    
    /**
     * Version methods are looked up with no parameters and invoked statically.
     */
    static final String VERSION_NAME_METHOD_ADMOB = "getVersionString";
    static final String VERSION_NAME_METHOD_ADCOLONY = "getSDKVersion";
    static final String VERSION_NAME_METHOD_IRONSROUCE = "getSDKVersion";
    
    /**
     * Always returns true; the result only says the checks ran, not that any SDK or adapter was
     * found.
     */
    public static boolean validateIntegration() {
        Log.d(TAG,"********************************");
        Log.d(TAG,"* MCAds integration validator");
        
        validateSDK(ADCOLONY, ADCOLONY_CLASS, ADCOLONY_ADMOB_CLASS, ADCOLONY_IRONSOURCE_CLASS);
        // AdMob is not checked for an AdMob adapter of its own, so null skips that probe.
        validateSDK(ADMOB, ADMOB_CLASS, null, ADMOB_IRONSOURCE_CLASS);
        validateSDK(FAN, FAN_CLASS, FAN_ADMOB_CLASS, FAN_IRONSOURCE_CLASS);
        // ironSource and MoPub pass null for the ironSource adapter, so only their AdMob adapter
        // is probed.
        validateSDK(IRONSOURCE, IRONSOURCE_CLASS, IRONSOURCE_ADMOB_CLASS, null);
        validateSDK(MOPUB, MOPUB_CLASS, MOPUB_ADMOB_CLASS, null);
        validateSDK(TAPJOY, TAPJOY_CLASS, TAPJOY_ADMOB_CLASS, TAPJOY_IRONSOURCE_CLASS);
        validateSDK(UNITYADS, UNITYADS_CLASS, UNITYADS_ADMOB_CLASS, UNITYADS_IRONSOURCE_CLASS);
        validateSDK(VUNGLE, VUNGLE_CLASS, VUNGLE_ADMOB_CLASS, VUNGLE_IRONSROUCE_CLASS);
    
        Log.d(TAG,"* Finished integration validation!");
        Log.d(TAG,"********************************");
        
        return true;
    }
    
    private static void validateSDK(String name, String sdkClass, String admobAdapterClass, String ironsourceAdapterClass) {
        boolean sdkMissing = false;
        boolean admobAdapterMissing = false;
        boolean ironsourceAdapterMissing = false;
        
        Log.d(TAG, "*** " + name + " ***");
        if (checkExistence(sdkClass)) {
            // Matched by reference, so this branch is taken for the shared constants that
            // validateIntegration passes in.
            if (name == ADCOLONY) {
                foundClass(name, getVersionNumberFromMethod(sdkClass, VERSION_NAME_METHOD_ADCOLONY));
            } else if (name == ADMOB) {
                Log.d(TAG, "! Note: [" + ADMOB + "] - AdMob only gives the version after it has been initialized.");
                foundClass(name, getVersionNumberFromMethod(sdkClass, VERSION_NAME_METHOD_ADMOB));
            } else if (name == IRONSOURCE) {
                foundClass(name, getVersionNumberFromMethod(sdkClass, VERSION_NAME_METHOD_IRONSROUCE));
            } else {
                // Every SDK other than AdColony, AdMob and ironSource is read from its static
                // VERSION_NAME field.
                foundClass(name, getVersionNumberFromField(sdkClass, VERSION_NAME));
            }
            // Adapter probes sit inside the SDK-found branch; a missing SDK logs only its own
            // Missing line, never the adapter lines.
            if (admobAdapterClass != null) {
                if (!checkExistence(admobAdapterClass)) {
                    admobAdapterMissing = true;
                } else {
                    foundClass(ADMOB_ADAPTER + name, getVersionNumberFromField(admobAdapterClass, VERSION_NAME));
                }
            }
            
            if (ironsourceAdapterClass != null) {
                if (!checkExistence(ironsourceAdapterClass)) {
                    ironsourceAdapterMissing = true;
                } else {
                    foundClass(IRONSOURCE_ADAPTER + name, getIronSourceAdapterVersion(ironsourceAdapterClass));
                }
            }
        } else {
            sdkMissing = true;
        }
        
        // Missing lines are written after all Found lines, so each SDK's block lists what loaded
        // first.
        if (sdkMissing) {
            Log.d(TAG, "- Missing: [" + name + "]");
        }
        if (admobAdapterMissing) {
            Log.d(TAG, "- Missing: [" + ADMOB_ADAPTER + name + "]");
        }
        if (ironsourceAdapterMissing) {
            Log.d(TAG, "- Missing: [" + IRONSOURCE_ADAPTER + name + "]");
        }
        
        Log.d(TAG, "***********");
    }
    
    private static boolean checkExistence(String classPath) {
        try {
            // Class.forName also initialises the class, so the probed SDK's static initialisers
            // run here. LinkageError covers a class that is present but fails to link or
            // initialise.
            Class<?> someClass = Class.forName(classPath);
            return true;
        } catch (ClassNotFoundException | LinkageError error) {
            return false;
        }
    }
    
    private static String getVersionNumberFromField(String className, String fieldName) {
        String version = null;
        try {
            Class<?> someClass = Class.forName(className);
            Field field = someClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            if (field.isAccessible()) {
                // Passing null reads the field as a static.
                version = (String) field.get(null);
                if (version == null || version.isEmpty()) {
                    // A null or empty value becomes a placeholder, so the log never shows a blank
                    // version for a field that was read.
                    version = "Failed to fetch version";
                }
            } else {
                version = "UNKOWN VERSION";
            }
        } catch (ClassNotFoundException | LinkageError | NoSuchFieldException | IllegalAccessException error) {
            // On a caught failure the method returns whatever version holds at that point, which
            // is null when the failure comes before assignment.
            return version;
        }
        return version;
    }
    
    private static String getVersionNumberFromMethod(String className, String methodName) {
        String version = null;
        try {
            Class<?> someClass = Class.forName(className);
            Method method = someClass.getDeclaredMethod(methodName);
            method.setAccessible(true);
            if (method.isAccessible()) {
                // invoke(null) calls the static no-argument method. An exception thrown inside it
                // arrives as InvocationTargetException, and the method then yields null.
                version = (String) method.invoke(null);
                if (version == null || version.isEmpty()) {
                    version = "Failed to fetch version";
                }
            } else {
                version = "UNKOWN VERSION";
            }
        } catch (ClassNotFoundException | LinkageError | NoSuchMethodException | InvocationTargetException | IllegalAccessException error) {
            return version;
        }
        return version;
    }
    
    private static String getIronSourceAdapterVersion(String className) {
        String version = null;
        try {
            Class<?> someClass = Class.forName(className);
            // The integration-data method takes an Activity, and the current activity from
            // Velsavio is passed to it.
            Method method = someClass.getDeclaredMethod(INTEGRATION_DATA_METHOD_IRONSOURCE,Activity.class);
            method.setAccessible(true);
            if (method.isAccessible()) {
                Object integrationDataObj = method.invoke(null, Velsavio.getActivity());
                // getField finds only public fields, including inherited ones, of the object's
                // runtime class.
                Field versionField = integrationDataObj.getClass().getField(VERSION_LOWERCASE);
                // Unlike the other two helpers, there is no placeholder here, so a null or empty
                // version is logged exactly as read.
                version = (String) versionField.get(integrationDataObj);
            } else {
                version = "UNKOWN VERSION";
            }
        } catch (ClassNotFoundException | LinkageError | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException error) {
            return version;
        }
        return version;
    }
    
    /**
     * For example, a failed lookup logs "+ Found: [AdMob Adapter for Vungle] - null", because
     * string concatenation turns a null version into "null".
     */
    private static void foundClass(String name, String version) {
        Log.d(TAG, "+ Found: [" + name + "] - " + version);
    }
}
