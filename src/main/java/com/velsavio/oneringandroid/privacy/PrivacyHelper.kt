package com.velsavio.oneringandroid.privacy

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Google's consent mode flags: true where consent is granted.
 */
class GoogleConsentMode(
    val analyticsStorage: Boolean,
    val adStorage: Boolean,
    val adUserData: Boolean,
    val adPersonalization: Boolean,
)

object PrivacyHelper {

    /**
     * Google's consent mode from the TCF purpose consents that the consent module keeps in the
     * default preferences (IABTCF_PurposeConsents, one 0/1 digit per purpose, purpose 1 first):
     * storage on the device (purpose 1) for both storages, with it personalised-ads profiles and
     * selection (purposes 3 and 4) for ad personalisation, and ad measurement (purpose 7) for ad
     * user data. Without the value nothing is granted.
     */
    fun getGoogleConsentMode(context: Context): GoogleConsentMode {
        val purposes = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("IABTCF_PurposeConsents", null).orEmpty()
        fun granted(vararg ids: Int) = ids.all { purposes.getOrNull(it - 1) == '1' }
        return GoogleConsentMode(
            analyticsStorage = granted(1),
            adStorage = granted(1),
            adUserData = granted(1, 7),
            adPersonalization = granted(1, 3, 4),
        )
    }
}
