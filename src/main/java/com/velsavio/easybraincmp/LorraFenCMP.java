/*
 * Exposes the consent helper to native game code through static methods and passes the helper's
 * results back through native callbacks. init must run first, because every other method
 * dereferences the single shared helper in _cmp and throws NullPointerException before it is set.
 * Screen requests are queued onto the Android UI context, while queries run synchronously on the
 * caller's thread. The four on* hooks queue their callbacks onto the Main context, so native code
 * receives them there rather than on the reporting thread.
 */
package com.velsavio.easybraincmp;

import android.app.Activity;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.Map;

/**
 * Wrapper class for the lorrafen-android CMP
 */
public class LorraFenCMP {

    /**
     * Shared by all static methods and replaced by every init call.
     */
    private static LorraFenCMPHelper _cmp;

    /**
     * Initializes the CMP helper
     * @param activity The activity of the game
     */
    public static void init(Activity activity) {
        // Calling init again replaces the previous helper, so later requests and queries go to the
        // new one; the old one's subscriptions to the SDK are disposed first.
        if (_cmp != null) {
            _cmp.dispose();
        }
        _cmp = new LorraFenCMPHelper(activity);
    }

    /**
     * Shows the lorrafen CMP screen
     */
    public static void showConsentsScreen() {
        // _cmp is read when the queued task runs, not when it is queued, so the task uses
        // whichever helper init last installed by then.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                _cmp.showConsentsScreen();
            }
        });
    }

    /**
     * Shows the lorrafen CMP settings screen
     */
    public static void showPrivacySettingsScreen() {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                _cmp.showPrivacySettingsScreen();
            }
        });
    }

    /**
     * Shows the lorrafen CMP privacy rights screen
     */
    public static void showPrivacyRightsScreen() {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                _cmp.showPrivacyRightsScreen();
            }
        });
    }

    /**
     * Queries the helper regarding whether or not consent is required from the user
     * @return {@code true} if consent is required, {@code false} if not
     */
    public static boolean isConsentRequired() {
        // Runs on the calling thread with no queueing, unlike the screen methods, and returns the
        // helper's answer directly.
        return _cmp.isConsentRequired();
    }

    /**
     * Queries the helper regarding whether or not consent from the user has been answered
     * @return {@code true} if consent is answered, {@code false} if not
     */
    public static boolean isConsentAnswered() {
        return _cmp.isConsentAnswered();
    }

    /**
     * Queries the helper regarding whether or not consent from the user has been given
     * @return {@code true} if consent is given, {@code false} if not
     */
    public static boolean isConsentGiven() {
        return _cmp.isConsentGiven();
    }

    /**
     * Queries the helper regarding the consent policy name
     * @return The name of the consent policy
     */
    public static String getPolicyName() {
        return _cmp.getPolicyName();
    }

    /**
     * Query the helper for the TCF purpose consents
     * @return A string representing the TCF purpose consents
     */
    public static String getTCFPurposes() {
        return _cmp.getTCFPurposes();
    }

    /**
     * Query the helper for a map with purpose consents
     * @return A map with purpose consents
     */
    public static Map<String, Integer> getPurposes() {
        return _cmp.getPurposes();
    }

    /**
     * Query the helper for the google vendor status
     * @return {@code true} if google vendor consent is enabled, {@code false} if not
     */
    public static boolean isGoogleVendorEnabled() {
        return _cmp.isGoogleVendorEnabled();
    }

    /**
     * Calls the support button callback at {@code Main}
     */
    public static void onSupportButtonPressed() {
        // Like the other on* methods, this returns at once, and the native callback runs later on
        // the Main context.
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
                supportButtonCallback();
            }
        });
    }

    /**
     * Calls the consents flow finished callback at {@code Main}
     * @param consents String describing the consent acceptance
     */
    public static void onConsentFlowFinished(String consents) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
                // consents is captured by the task and passed through unchanged.
                consentFlowFinished(consents);
            }
        });
    }

    /**
     * Calls the privacy settings screen closed callback at {@code Main}
     * @param consents String describing the consent acceptance
     */
    public static void onPrivacySettingsScreenClosed(String consents) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
                privacySettingsScreenClosed(consents);
            }
        });
    }

    /**
     * Calls the privacy rights screen closed callback at {@code Main}
     * @param consents String describing the consent acceptance
     */
    public static void onPrivacyRightsScreenClosed(String consents) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
                privacyRightsScreenClosed(consents);
            }
        });
    }

    /**
     * These are implemented in native code; a loaded library must provide them before any on* task
     * runs, or the call throws UnsatisfiedLinkError.
     */
    private static native void supportButtonCallback();
    private static native void consentFlowFinished(String consents);
    private static native void privacySettingsScreenClosed(String consents);
    private static native void privacyRightsScreenClosed(String consents);
}
