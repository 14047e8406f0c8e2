/*
 * Provides fixed HTTPS endpoint URLs on the HOST_LORRAFEN domain for cross-promo config, init
 * config and interstitial personalization.
 */
package com.lorrafen.web.utils

import android.content.Context
import com.lorrafen.extensions.getDebug

object HostUtils {

    const val HOST_LORRAFEN = "puzzlestudio.example"

    fun getCrossPromoUrl(): String {
        return "https://cross-promo-provider.$HOST_LORRAFEN/api/v2/config"
    }

    fun getConfigUrl(): String {
        return "https://cfg.$HOST_LORRAFEN/api/v1/init"
    }

    fun getInterstitialMlUrl(context: Context): String {
        // When context.getDebug() is true the cfg-test subdomain is used, otherwise cfg.
        return if (context.getDebug()) {
            "https://cfg-test.$HOST_LORRAFEN/api/v1/personalization"
        } else {
            "https://cfg.$HOST_LORRAFEN/api/v1/personalization"
        }
    }
}
