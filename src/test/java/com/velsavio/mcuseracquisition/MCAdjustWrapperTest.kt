package com.velsavio.mcuseracquisition

import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.lorrafen.analytics.ShadowAdjust
import com.lorrafen.analytics.calls
import com.lorrafen.consent2.await
import com.velsavio.framework.VelsavioAndroidActivity
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The engine's native side of the Adjust bridge: each callback as "name arguments". */
@Implements(MCAdjustWrapper::class)
class ShadowMCAdjustWrapper {
    companion object {
        val callbacks: MutableList<String> = CopyOnWriteArrayList()

        @JvmStatic @Implementation
        fun attributionChanged(callback: Long, userData: Long, trackerToken: String?, trackerName: String?, network: String?,
                               campaign: String?, adGroup: String?, creative: String?, clickLabel: String?, adId: String?) {
            callbacks += "attributionChanged $callback $userData $network $campaign $adId"
        }

        @JvmStatic @Implementation
        fun purchaseVerified(itemSku: String, itemToken: String, internalOrderId: String?, callback: Long, userData: Long,
                             verificationState: String, statusCode: Long, message: String?) {
            callbacks += "purchaseVerified $itemSku $callback $userData $verificationState $statusCode $message"
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMCAdjustWrapper::class, ShadowAdjust::class])
class MCAdjustWrapperTest {

    @Test
    fun trackingReachesAdjustAndAttributionAndVerificationReachTheEngine() {
        MCAdjustWrapper.init(Robolectric.buildActivity(VelsavioAndroidActivity::class.java).setup().get())
        MCAdjustWrapper.initializeAdjustWithAppToken("gametoken", AdjustConfig.ENVIRONMENT_SANDBOX, 7L, 8L)
        MCAdjustWrapper.trackSimpleEvent("evt001")
        MCAdjustWrapper.trackRevenueEvent("evt002", "1.5", "EUR")
        MCAdjustWrapper.trackAdRevenueImpression("applovin_max_sdk", "0.02", "USD", "level_end", "admob")
        MCAdjustWrapper.trackDeepLink("velsavio://level/3")
        assertEquals(
            listOf("adjust:init gametoken sandbox", "adjust:event evt001 {}", "adjust:event evt002 {} 1.5 EUR",
                "adjust:revenue applovin_max_sdk 0.02 USD admob", "adjust:deeplink velsavio://level/3"),
            calls
        )

        ShadowAdjust.config!!.onAttributionChangedListener.onAttributionChanged(AdjustAttribution().apply { network = "Organic"; campaign = "spring" })
        MCAdjustWrapper.verifyPurchase("gems_100", "purchase-token", "payload", 9L, 10L)
        await { ShadowMCAdjustWrapper.callbacks.size == 2 }
        assertEquals(
            listOf("attributionChanged 7 8 Organic spring adid-1",
                "purchaseVerified gems_100 9 10 notVerified 0 No verification server for app token gametoken (sandbox)"),
            ShadowMCAdjustWrapper.callbacks
        )
    }
}
