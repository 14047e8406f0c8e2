/*
 * Reads the purpose-consent string stored under the IABTCF_PurposeConsents key in the app's
 * default shared preferences, and returns an empty string when it is absent.
 */
package com.velsavio.nucleus;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.velsavio.framework.Velsavio;

/**
 * Class for querying the user's setting for purpose consent
 */
public class ConsentsCacheUtils {

    /**
     * Returns the purpose consents stored in the IABTCF_PurposeConsents preference
     * @return The stored purpose consents, or an empty string if none are stored
     */
    public static String getCachedTCFPurposes() {
        // The activity only supplies a Context for locating the default preferences file.
        Context context = Velsavio.getActivity();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("IABTCF_PurposeConsents","");
    }
}
