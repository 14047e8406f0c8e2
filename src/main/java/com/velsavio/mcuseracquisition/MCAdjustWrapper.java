/*
 * Connects a native host to the Adjust attribution and purchase-verification SDKs through static
 * state: the activity, an initialized flag and a native attribution callback with its user data.
 * Startup either takes an app token directly or reads a plist config file, looked up first under
 * the files dir's Contents/Caches and then in the assets. That file is optionally decrypted with a
 * password and checked to hold an app token plus an all-or-nothing group of five secret integers.
 * Once initialized, tracking calls forward to Adjust. Attribution changes and
 * purchase-verification results are queued on the main threading context and handed to native
 * methods. The activity must be set, by init or initializeAdjustWithConfigFile, before the
 * app-token overload builds its AdjustConfig.
 */
package com.velsavio.mcuseracquisition;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustDeeplink;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.purchase.ADJPConfig;
import com.adjust.sdk.purchase.ADJPLogLevel;
import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.velsavio.crypto.crypto;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;

public class MCAdjustWrapper {
    static private final String logDomain = "MCUserAcquisition";

    /**
     * Opaque values handed back to native attributionChanged; the queued runnable reads these
     * fields when it runs, not when it is queued, so a later setAttributionChangedCallback also
     * changes the target of events already waiting on the main context.
     */
    static private long attributionChangedCallback;
    static private long attributionChangedUserData;

    /**
     * Used for the AdjustConfig, the files dir, the assets, deeplinks and the push token; it is
     * null until init or initializeAdjustWithConfigFile runs.
     */
    static private Activity _activity;
    /**
     * Set once after Adjust.initSdk and never cleared, so every initialize overload ignores any
     * call after the first instead of reconfiguring.
     */
    static private boolean initialized;

    /**
     * Result of parsing the config plist; appSecretData is null when the file holds none of the
     * secret parts.
     */
    private static class InitializationData {
        public InitializationData(String appToken, AppSecretData info) {
            this.appToken = appToken;
            this.appSecretData = info;
        }

        public String appToken;
        public AppSecretData appSecretData;
    }

    /**
     * Five integers that come either from the config plist or from the native caller of the
     * nine-argument overload.
     */
    public static class AppSecretData {
        public AppSecretData(long secretId, long info1, long info2, long info3, long info4) {
            this.secretId = secretId;
            this.info1 = info1;
            this.info2 = info2;
            this.info3 = info3;
            this.info4 = info4;
        }

        public long secretId;
        public long info1;
        public long info2;
        public long info3;
        public long info4;
    }

    static public void init(Activity ctx) {
        _activity = ctx;
    }

    /**
     * Values are logged in hex, so a callback of 31 prints as "1f".
     */
    static public void setAttributionChangedCallback(long callback, long userData) {
        attributionChangedCallback = callback;
        attributionChangedUserData = userData;
        Log.d(logDomain, String.format("Attribution callback set, callback=%x | userData=%x", callback, userData));
    }

    /**
     * Returns null, after logging the reason, on any parse or validation failure. The rules are:
     * the root must be a dictionary, appToken must be a non-empty string, and the five secret keys
     * must be either all absent or all present as integers.
     */
    private static InitializationData getInitializationDataFromPlistData(byte[] data) {
        NSObject root;
        try {
            root = PropertyListParser.parse(data);
        } catch (Exception e) {
            Log.e(logDomain, String.format("Error deserializing plist data: %s", e.toString()));
            return null;
        }

        if (!(root instanceof NSDictionary)) {
            Log.e(logDomain, "Invalid plist data: root object is not a dictionary");
            return null;
        }

        final String appTokenKey = "appToken";
        final String secretIdKey = "secretId";
        final String info1Key = "info1";
        final String info2Key = "info2";
        final String info3Key = "info3";
        final String info4Key = "info4";

        NSDictionary dict = (NSDictionary)root;

        // Pairs each expected key with its required plist class; object is filled only when the
        // key is present and passes validation.
        class ConfigElement {
            public ConfigElement(String key, String name, Class objectClass, boolean mandatory, boolean isPartOfIdPack) {
                this.key = key;
                this.name = name;
                this.objectClass = objectClass;
                this.mandatory = mandatory;
                this.partOfAppSecret = isPartOfIdPack;
            }

            public final String key;
            public final String name;
            public final Class objectClass;
            public final boolean mandatory;
            public final boolean partOfAppSecret;

            public NSObject object;
        }

        // The order is fixed because the values are read back by position, index 0 for the token
        // and 1–5 for the secret parts, after the loops.
        ConfigElement[] elements = new ConfigElement[] {
                new ConfigElement(appTokenKey, "App Token", NSString.class, true, false),
                new ConfigElement(secretIdKey, "Secret Id", NSNumber.class,false, true),
                new ConfigElement(info1Key, "Info1", NSNumber.class,false, true),
                new ConfigElement(info2Key, "Info2", NSNumber.class,false, true),
                new ConfigElement(info3Key, "Info3", NSNumber.class,false, true),
                new ConfigElement(info4Key, "Info4", NSNumber.class,false, true)
        };

        boolean arePartsOfTheIdSpecified = false;

        for(int i = 0, cei = elements.length; i < cei; ++i) {
            ConfigElement element = elements[i];

            NSObject obj = dict.objectForKey(element.key);

            if (obj == null) {
                if (element.mandatory) {
                    Log.e(logDomain, String.format("Invalid plist data: mandatory %s is not specified", element.name));
                    return null;
                }
            } else {
                // An exact class match, not instanceof, so a value of any other plist type is
                // rejected; the message picks "a string" or "an integer" from the expected class.
                if (obj.getClass().equals(element.objectClass) == false) {
                    Log.e(logDomain, String.format("Invalid plist data: %s object is not %s", element.name, element.objectClass.equals(NSString.class) ? "a string" : "an integer"));
                    return null;
                }

                if (obj.getClass().equals(NSString.class)) {
                    String val = ((NSString)obj).getContent();

                    if (val.isEmpty()) {
                        Log.e(logDomain, String.format("Invalid plist data: %s is empty", element.name));
                        return null;
                    }
                } else if (obj.getClass().equals(NSNumber.class)) {
                    // A real value such as 3.5 stored as a number fails here even though its class
                    // is NSNumber.
                    if (((NSNumber)obj).isInteger() == false) {
                        Log.e(logDomain, String.format("Invalid plist data: %s is not an integer", element.name));
                        return null;
                    }
                }

                // A single present secret key is enough to switch on the all-or-nothing check
                // below.
                if (element.partOfAppSecret) {
                    arePartsOfTheIdSpecified = true;
                }

                element.object = obj;
            }
        }

        // If secretId and info1 are present but info2–info4 are missing, each missing name is
        // logged, then "(Info2, Info3, Info4)" is logged and null is returned. Passing this check
        // is what lets longValue below run on five non-null numbers.
        if (arePartsOfTheIdSpecified) {
            StringBuilder sb = null;
            for(int i = 0, cei = elements.length; i < cei; ++i) {
                ConfigElement element = elements[i];

                if (!element.partOfAppSecret)
                    continue;

                if (element.object == null) {
                    Log.e(logDomain, String.format("Invalid plist data: %s is not specified", element.name));

                    if (sb == null) {
                        sb = new StringBuilder(element.name);
                    } else {
                        sb.append(", ");
                        sb.append(element.name);
                    }
                }
            }

            if (sb != null) {
                Log.e(logDomain, String.format("Invalid plist data: Parts of the App Secret are not specified (%s)", sb.toString()));
                return null;
            }
        }

        // The casts match the class checks above; the five NSNumber values stay null when no
        // secret key was given.
        NSString appToken = (NSString)elements[0].object;
        NSNumber secretId = (NSNumber)elements[1].object;
        NSNumber info1 = (NSNumber)elements[2].object;
        NSNumber info2 = (NSNumber)elements[3].object;
        NSNumber info3 = (NSNumber)elements[4].object;
        NSNumber info4 = (NSNumber)elements[5].object;

        InitializationData initData;

        if (arePartsOfTheIdSpecified) {
            AppSecretData appSecretData = new AppSecretData(secretId.longValue(), info1.longValue(), info2.longValue(), info3.longValue(), info4.longValue());
            initData = new InitializationData(appToken.getContent(), appSecretData);
        } else {
            initData = new InitializationData(appToken.getContent(), null);
        }
        return initData;
    }

    /**
     * Returns null when the activity or filename is missing, when reading fails, or when
     * decryption or plist validation fails.
     */
    private static InitializationData loadInitializationData(String filename, String password) {
        // Never write the real password to the log
        String maskedPassword = password != null ? "***" : null;

        if (_activity == null) {
            Log.e(logDomain, String.format("Activity not set, cannot load initialization data, filename=\"%s\" | password=\"%s\"", filename, maskedPassword));
            return null;
        }

        if (filename == null || filename.isEmpty()) {
            Log.e(logDomain, "filename cannot be null or empty");
            return null;
        }

        byte[] data = null;

        try {
            // Try to load from TEMP
            String tempPath = _activity.getFilesDir().getAbsolutePath() + "/Contents/Caches";
            File initFile = new File(tempPath + "/" + filename);

            // A readable file in the Caches directory wins over the bundled asset; any exception
            // while reading it aborts the load rather than falling back to the assets.
            if(initFile.canRead() && initFile.isFile()) {
                int fileSize = (int)initFile.length();
                data = new byte[fileSize];
                FileInputStream in = new FileInputStream(initFile);
                in.read(data, 0, fileSize);
                in.close();
            }
        }
        catch (Exception e) {
            Log.e(logDomain, String.format("Error loading initialization file at TEMP, filename=\"%s\" | password=\"%s\" | error=\"%s\"", filename, maskedPassword, e.toString()));
            return null;
        }

        // data is still null here only when the Caches file was absent or unreadable.
        if (data == null) {
            // Try to load from BUNDLE
            String[] path_prefixes = new String[]{"", "unpack/"};

            AssetManager assetMgr = _activity.getAssets();
            // The prefixes are tried in order: the asset root, then "unpack/<filename>". The first
            // asset that opens wins.
            for (int i = 0, l = path_prefixes.length; i < l; ++i) {
                String pathPrefix = path_prefixes[i];

                try {
                    InputStream in = assetMgr.open(pathPrefix + filename, AssetManager.ACCESS_BUFFER);
                    int sz = in.available();
                    data = new byte[sz];
                    in.read(data, 0, sz);
                    in.close();
                    break;
                } catch (FileNotFoundException e) {
                    continue;
                } catch (Exception e) {
                    Log.e(logDomain, String.format("Error loading initialization file at BUNDLE, filename=\"%s\" | password=\"%s\" | error=\"%s\"", filename, maskedPassword, e.toString()));
                    return null;
                }
            }
        }

        // This catches a file found nowhere and a zero-length file alike.
        if (data == null || data.length == 0) {
            Log.e(logDomain, String.format("Something went wrong loading initialization file, filename=\"%s\" | password=\"%s\"", filename, maskedPassword));
            return null;
        }

        // A null password means the bytes are plain plist data. Otherwise they go through the
        // crypto helper's key derivation and AES-128 decryption, and a null or empty result counts
        // as failure.
        if (password != null) {
            byte[] salt = new byte[8];
            byte[] key = crypto.deriveKey(password, 16, salt, 20);
            byte[] iv = new byte[16];
            data = crypto.decryptAES128(data, key, iv);

            if (data == null || data.length == 0) {
                Log.e(logDomain, String.format("Something went wrong decrypting initialization file, filename=\"%s\" | password=\"%s\"", filename, maskedPassword));
                return null;
            }
        }

        InitializationData initData = getInitializationDataFromPlistData(data);
        return initData;
    }

    /**
     * environment must be non-null. Only an exact match of the sandbox constant selects sandbox;
     * any other string, a typo included, selects production.
     */
    static public void initializeAdjustWithAppToken(String appToken, String environment, AppSecretData idPack) {
        if (initialized == true) {
            return;
        }

        AdjustConfig config;
        ADJPConfig adjpConfig;

        // Sandbox turns on verbose logging in both SDKs; production logs at info level.
        if (environment.equals(AdjustConfig.ENVIRONMENT_SANDBOX)) {
            config = new AdjustConfig(_activity, appToken, AdjustConfig.ENVIRONMENT_SANDBOX);
            config.setLogLevel(LogLevel.VERBOSE);

            adjpConfig = new ADJPConfig(appToken, "sandbox");
            adjpConfig.setLogLevel(ADJPLogLevel.VERBOSE);
        } else {
            config = new AdjustConfig(_activity, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
            config.setLogLevel(LogLevel.INFO);

            // Production traffic always uses the India URL strategy
            config.setUrlStrategy(Arrays.asList("adjust.net.in", "adjust.com"), true, false);

            adjpConfig = new ADJPConfig(appToken, "production");
            adjpConfig.setLogLevel(ADJPLogLevel.INFO);
        }

        // Attribution reaches native code in three hops: this listener, an asynchronous adid read,
        // then onAttributionChanged, which queues the native call on the main context.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(final AdjustAttribution attribution) {
                // Adjust 5 gives the device's adid apart from the attribution
                Adjust.getAdid(new OnAdidReadListener() {
                    @Override
                    public void onAdidRead(final String adid) {
                        MCAdjustWrapper.onAttributionChanged(attribution, adid);
                    }
                });
            }
        });

        // Adjust 5 takes no app secret (its signature library signs the packages): the id pack is
        // only logged below.

        Adjust.initSdk(config);
        AdjustPurchase.init(adjpConfig);

        // The flag has to be set before resumeAdjust, which returns early while it is false; this
        // sends the first resume right away.
        initialized = true;
        resumeAdjust();

        String idPackLog;

        if (idPack != null) {
            // Only the secret id is logged; the secret parts stay out of the log
            idPackLog = String.format(" | secretId=%x", idPack.secretId);
        } else {
            idPackLog = "";
        }

        Log.d(logDomain, String.format("Adjust initialized, appToken=\"%s\" | environment=\"%s\"%s", appToken, environment, idPackLog));
    }

    /**
     * Does not set the attribution callback, so a native caller must call
     * setAttributionChangedCallback first or the callback fields keep their previous values, zero
     * by default.
     */
    static public void initializeAdjustWithConfigFile(Activity ctx, String filename, String password) {
        if (initialized == true) {
            return;
        }

        _activity = ctx;

        InitializationData initData = loadInitializationData(filename, password);

        if (initData == null) {
            Log.e(logDomain, String.format("Error loading initialization data, filename=\"%s\" | password=\"%s\"", filename, password != null ? "***" : null));
            return;
        }

        // Debuggable builds report to the sandbox and release builds to production; the plist
        // itself never names the environment.
        boolean debug = (0 != (_activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        String environment = debug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;

        initializeAdjustWithAppToken(initData.appToken, environment, initData.appSecretData);
    }

    /**
     * Stores the callback before delegating; the delegate checks initialized again and passes a
     * null id pack.
     */
    static public void initializeAdjustWithAppToken(String appToken, String environment, long callback, long userData) {
        if (initialized == true) {
            return;
        }

        setAttributionChangedCallback(callback, userData);
        initializeAdjustWithAppToken(appToken, environment, (AppSecretData)null);
    }

    /**
     * Same as the overload above but packs the five integers into an AppSecretData, which the
     * delegate logs only by secretId.
     */
    static public void initializeAdjustWithAppToken(String appToken, String environment, long secretId, long info1, long info2, long info3, long info4, long callback, long userData) {
        if (initialized == true) {
            return;
        }

        setAttributionChangedCallback(callback, userData);
        initializeAdjustWithAppToken(appToken, environment, new AppSecretData(secretId, info1, info2, info3, info4));
    }

    /**
     * Does nothing before initialization, so an early lifecycle resume is dropped.
     */
    static public void resumeAdjust() {
        if (initialized == false) {
            return;
        }

        Adjust.onResume();
    }

    /**
     * Unlike resumeAdjust, this calls Adjust even before initialization.
     */
    static public void pauseAdjust() {
        Adjust.onPause();
    }

    /**
     * Does nothing; in this class sessions reach Adjust only through resumeAdjust and pauseAdjust.
     */
    static public void trackSessionStart() {
    }

    static public void trackSessionEnd() {
    }

    static public void trackSimpleEvent(String eventId) {
        AdjustEvent event = new AdjustEvent(eventId);
        Adjust.trackEvent(event);
    }

    static public void trackRevenueEvent(String eventId, String revenue, String currency) {
        // Revenue arrives as text, so "4.99" becomes 4.99; a non-numeric string makes parseDouble
        // throw before anything is tracked.
        final double revenueValue = Double.parseDouble(revenue);

        AdjustEvent event = new AdjustEvent(eventId);
        event.setRevenue(revenueValue, currency);

        Adjust.trackEvent(event);
    }

    static public void trackDeepLink(String url) {
        trackDeepLink(Uri.parse(url));
    }

    /**
     * A null Uri is ignored; otherwise the deeplink is sent to Adjust together with the stored
     * activity.
     */
    static public void trackDeepLink(Uri uri) {
        if (uri == null)
            return;

        Adjust.processDeeplink(new AdjustDeeplink(uri), _activity);
    }

    /**
     * The revenue string is parsed as in trackRevenueEvent; unitId is stored in the ad revenue
     * network field.
     */
    static public void trackAdRevenueImpression(String source, String revenue, String currency, String placement, String unitId) {
        final double revenueValue = Double.parseDouble(revenue);

        AdjustAdRevenue adRevenue = new AdjustAdRevenue(source);
        adRevenue.setRevenue(revenueValue, currency);
        adRevenue.setAdRevenuePlacement(placement);
        adRevenue.setAdRevenueNetwork(unitId);

        Adjust.trackAdRevenue(adRevenue);
    }

    /**
     * callback and userData are captured by the listener and returned unchanged to native
     * purchaseVerified with the result, so they let the native side match replies to requests.
     */
    static public void verifyPurchase(final String itemSku, final String itemToken, final String developerPayload, final long callback, final long userData) {
        Log.d(logDomain, String.format("Verifying purchase of itemSku=\"%s\" | itemToken=\"%s\" | developerPayload=\"%s\" | callback=%x | userData=%x", itemSku, itemToken, developerPayload, callback, userData));

        AdjustPurchase.verifyPurchase(itemSku, itemToken, developerPayload, new OnADJPVerificationFinished() {
            @Override
            public void onVerificationFinished(final ADJPVerificationInfo verificationInfo) {
                final String stateStr;
                // Maps the SDK state to the lowercase string native code receives; any state not
                // listed becomes "?".
                switch(verificationInfo.getVerificationState()) {
                    case ADJPVerificationStatePassed: stateStr = "passed"; break;
                    case ADJPVerificationStateFailed: stateStr = "failed"; break;
                    case ADJPVerificationStateUnknown: stateStr = "unknown"; break;
                    case ADJPVerificationStateNotVerified: stateStr = "notVerified"; break;
                    default: stateStr = "?"; break;
                }

                Log.d(logDomain, String.format("Purchase verified: itemSku=\"%s\" | itemToken=\"%s\" | developerPayload=\"%s\" | callback=%x | userData=%x | state=\"%s\" | statusCode=%d | message=\"%s\"", itemSku, itemToken, developerPayload, callback, userData, stateStr, verificationInfo.getStatusCode(), verificationInfo.getMessage()));

                final String verificationState = stateStr;
                // The native call is queued on the main context rather than made on the SDK
                // callback thread; the boxed status code is unboxed with intValue and widened to
                // long.
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() { purchaseVerified(itemSku, itemToken, developerPayload, callback, userData, verificationState, verificationInfo.getStatusCode().intValue(), verificationInfo.getMessage()); }
                });
            }
        });
    }

    /**
     * Public so the anonymous listener can reach it; adid comes from the separate Adjust.getAdid
     * read.
     */
    static public void onAttributionChanged(final AdjustAttribution attribution, final String adid) {
        Log.d(
                logDomain,
                String.format(
                        "Attribution changed: callback=%x | userData=%x | trackerToken=\"%s\" | trackerName=\"%s\" | network=\"%s\" | campaign=\"%s\" | adGroup=\"%s\" | creative=\"%s\" | clickLabel=\"%s\" | adId=\"%s\"",
                        attributionChangedCallback,
                        attributionChangedUserData,
                        attribution.trackerToken,
                        attribution.trackerName,
                        attribution.network,
                        attribution.campaign,
                        attribution.adgroup,
                        attribution.creative,
                        attribution.clickLabel,
                        adid
                )
        );

        // The attribution fields are copied as strings, and the callback fields are read only when
        // this runnable runs on the main context.
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
                attributionChanged(
                        attributionChangedCallback,
                        attributionChangedUserData,
                        attribution.trackerToken, attribution.trackerName, attribution.network,
                        attribution.campaign, attribution.adgroup, attribution.creative,
                        attribution.clickLabel, adid
                );
            }
        });
    }

    /**
     * Implemented in native code; it receives the callback and userData last stored by
     * setAttributionChangedCallback.
     */
    static public native void attributionChanged(long callback, long userData, String trackerToken, String trackerName, String network, String campaign, String adGroup, String creative, String clickLabel, String adId);
    /**
     * verifyPurchase passes developerPayload as the third argument.
     */
    static public native void purchaseVerified(String itemSku, String itemToken, String internalOrderId, long callback, long userData, String verificationState, long statusCode, String message);

    /**
     * The registration id is forwarded to Adjust as the push token along with the stored activity.
     */
    static public void setRegistrationId(String registrationId) {
        Adjust.setPushToken(registrationId, _activity);
    }
}
