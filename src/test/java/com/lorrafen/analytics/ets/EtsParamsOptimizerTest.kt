package com.lorrafen.analytics.ets

import android.os.Bundle
import androidx.core.os.bundleOf
import com.lorrafen.analytics.ets.config.EtsConfigManagerImpl
import com.lorrafen.analytics.ets.domain.EtsEvent
import com.lorrafen.analytics.ets.utils.EtsParamsOptimizer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EtsParamsOptimizerTest {

    private val optimizer = EtsParamsOptimizer(EtsConfigManagerImpl())

    private fun epI(params: Bundle): String? =
        EtsEvent("e", params, 0L, false).also(optimizer::modifyEvent).params.getString("ep_i")

    /** Mappers in order: device 2 bits, connection 3, os 1, personalized 1, limit_ad 1, locale 8, timezone 5, installer 1, mediation 2. */
    @Test
    fun packsEachRuleIntoItsBits() {
        val known = bundleOf(
            "device_type" to "phone", "connection_type" to "wifi", "os_name" to "android",
            "personalized_ads" to "1", "limit_ad" to "0", "locale" to "en-US", "timezone" to "UTC+02:00",
            "installer" to "com.android.vending", "mediation" to "applovinmax"
        )
        // 01 001 1 1 0 00000001 00001 1 01
        assertEquals("TgEN", epI(known))
        assertEquals("phone", known.getString("device_type"))
        // Exact, case-sensitive text; unknown or missing values and booleans give 0
        val unknown = bundleOf(
            "connection_type" to "Wifi", "os_name" to "Android", "personalized_ads" to "true",
            "limit_ad" to true, "locale" to "en_US", "timezone" to "UTC+2", "installer" to "com.amazon",
            "mediation" to "AppLovinMax"
        )
        assertEquals("AAAA", epI(unknown))
        // Values are compared by their text, so Int 1 matches "1"; spellings share a code
        assertEquals("AwAA", epI(bundleOf("personalized_ads" to 1, "limit_ad" to 1)))
        assertEquals(epI(bundleOf("connection_type" to "wifi")), epI(bundleOf("connection_type" to "WIFI")))
        // The highest codes fill their fields: server 3, mobile_vpn 7, en-OM 255, UTC-03:30 31, levelplay 2
        assertEquals(
            "///6",
            epI(bundleOf("device_type" to "server", "connection_type" to "mobile_vpn", "locale" to "en-OM",
                "timezone" to "UTC-03:30", "mediation" to "levelplay", "os_name" to "android",
                "personalized_ads" to "1", "limit_ad" to "1"))
        )
    }
}
