/*
 * Holds four consent flags copied from the privacy helper's Google consent mode; ConsentModeMapper
 * maps each to granted or denied for OPT_IN_EEA.
 */
package com.velsavio.crashlyticsandroidsdk.internal

import android.content.Context
import com.velsavio.oneringandroid.privacy.PrivacyHelper

internal class ConsentMode(
    val analyticsStorage: Boolean,
    val adStorage: Boolean,
    val adUserData: Boolean,
    val adPersonalization: Boolean,
) {
    companion object {
        /**
         * Arguments are positional, so their order must match the constructor's.
         */
        fun fromContext(context: Context): ConsentMode = PrivacyHelper.getGoogleConsentMode(context).let { googleConsentMode ->
            ConsentMode(
                googleConsentMode.analyticsStorage,
                googleConsentMode.adStorage,
                googleConsentMode.adUserData,
                googleConsentMode.adPersonalization
            )
        }
    }
}
