/*
 * Builds consent server URLs. The test host is used when the context reports a debug build, and
 * the production host otherwise. The applies URL is that host followed by a fixed API path.
 */
package com.lorrafen.consent2.utils

import android.content.Context
import com.lorrafen.extensions.getDebug

internal object ConsentHostUtils {

    private const val CONSENT_URL_PRODUCTION = "https://consent.example"
    private const val CONSENT_URL_TEST = "https://consent-test.example"

    private const val APPLIES_PATH = "/api/v3/applies"

    fun getHostUrl(context: Context): String {
        // A set system property points the consent requests at another server, e.g. a local stand-in.
        System.getProperty("com.lorrafen.consent.host")?.let { return it }
        val isDebug = context.getDebug()
        return when (isDebug) {
            true -> ConsentHostUtils.CONSENT_URL_TEST
            false -> ConsentHostUtils.CONSENT_URL_PRODUCTION
        }
    }

    fun getAppliesUrl(context: Context): String {
        return getHostUrl(context) + ConsentHostUtils.APPLIES_PATH
    }
}
