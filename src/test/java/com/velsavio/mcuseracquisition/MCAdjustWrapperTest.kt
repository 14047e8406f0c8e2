/*
 * Sets up the Adjust bridge with an app token in sandbox. It sends an event, a revenue event, an
 * ad revenue impression and a deep link. It checks that each, plus the session, reaches the
 * shadowed Adjust server. The server's answer to the session sends attribution back to the engine
 * through ShadowMCAdjustWrapper, and a purchase verification with no verification server comes
 * back as not verified.
 */
package com.velsavio.mcuseracquisition

import android.Manifest
import com.adjust.sdk.AdjustConfig
import com.lorrafen.analytics.ShadowAdjustServer
import com.lorrafen.analytics.adjustEnabled
import com.lorrafen.analytics.calls
import com.lorrafen.consent2.await
import com.velsavio.framework.VelsavioAndroidActivity
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The engine's native side of the Adjust bridge: each callback as "name arguments". */
@Implements(MCAdjustWrapper::class)
class ShadowMCAdjustWrapper {
    /**
     * The list lives in the companion, so it is shared by every test that installs this shadow.
     */
    companion object {
        val callbacks: MutableList<String> = CopyOnWriteArrayList()

        /**
         * Only the callback and user-data handles, the network, the campaign and the ad id are
         * recorded; the other arguments are dropped.
         */
        @JvmStatic @Implementation
        fun attributionChanged(callback: Long, userData: Long, trackerToken: String?, trackerName: String?, network: String?,
                               campaign: String?, adGroup: String?, creative: String?, clickLabel: String?, adId: String?) {
            callbacks += "attributionChanged $callback $userData $network $campaign $adId"
        }

        /**
         * Records the verification outcome with the handles it was called with, so the test can
         * match them to its request.
         */
        @JvmStatic @Implementation
        fun purchaseVerified(itemSku: String, itemToken: String, internalOrderId: String?, callback: Long, userData: Long,
                             verificationState: String, statusCode: Long, message: String?) {
            callbacks += "purchaseVerified $itemSku $callback $userData $verificationState $statusCode $message"
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMCAdjustWrapper::class, ShadowAdjustServer::class])
class MCAdjustWrapperTest {

    @Test
    fun trackingReachesAdjustAndAttributionAndVerificationReachTheEngine() {
        val activity = Robolectric.buildActivity(VelsavioAndroidActivity::class.java).setup().get()
        // Granted at install, as the manifest asks
        shadowOf(activity.application).grantPermissions(Manifest.permission.INTERNET)
        MCAdjustWrapper.init(activity)
        // 7 and 8 are the callback and user-data handles, returned unchanged in
        // attributionChanged.
        MCAdjustWrapper.initializeAdjustWithAppToken("gametoken001", AdjustConfig.ENVIRONMENT_SANDBOX, 7L, 8L)
        MCAdjustWrapper.trackSimpleEvent("evt001")
        // The revenue "1.5" reaches the server as 1.50000.
        MCAdjustWrapper.trackRevenueEvent("evt002", "1.5", "EUR")
        MCAdjustWrapper.trackAdRevenueImpression("applovin_max_sdk", "0.02", "USD", "level_end", "admob")
        MCAdjustWrapper.trackDeepLink("velsavio://level/3")
        // Each reaches Adjust's played server; the session's answer carries the attribution
        await { calls.size == 5 }
        assertEquals(
            listOf("adjust:app.adjust.com/ad_revenue gametoken001 sandbox applovin_max_sdk 0.02 USD",
                "adjust:app.adjust.com/event gametoken001 sandbox evt001", "adjust:app.adjust.com/event gametoken001 sandbox evt002 1.50000 EUR",
                "adjust:app.adjust.com/sdk_click gametoken001 sandbox deeplink velsavio://level/3", "adjust:app.adjust.com/session gametoken001 sandbox"),
            calls.sorted()
        )
        assertTrue(adjustEnabled(activity))
        // Attribution arrives once, from the session's answer, before the verification is
        // requested.
        await { ShadowMCAdjustWrapper.callbacks.size == 1 }

        // 9 and 10 are returned as the callback and user-data handles in purchaseVerified.
        MCAdjustWrapper.verifyPurchase("gems_100", "purchase-token", "payload", 9L, 10L)
        await { ShadowMCAdjustWrapper.callbacks.size == 2 }
        // Without a verification server for this token, the state is notVerified with status 0,
        // and the message names the token and the environment.
        assertEquals(
            listOf("attributionChanged 7 8 Organic spring adid-1",
                "purchaseVerified gems_100 9 10 notVerified 0 No verification server for app token gametoken001 (sandbox)"),
            ShadowMCAdjustWrapper.callbacks
        )
    }
}
