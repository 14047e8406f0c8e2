/*
 * Checks which replacement mode each subscription purchase is sent with, as recorded by
 * ShadowPaidBillingClient. The two subscriptions form one group, and each direction of change
 * within it gets its own proration mode.
 */
package com.velsavio.inapppurchases

import com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams.ReplacementMode
import com.velsavio.inapppurchases.Provider.SubscriptionProrationMode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowInAppPurchasesWrapper::class, ShadowPaidBillingClient::class])
class SubscriptionChangeTest {

    @Test
    fun aChangeWithinTheGroupUsesTheProrationModeSetForItsDirection() {
        // The group and the modes are set in startGame's setup step, after
        // InAppPurchasesWrapper.init and before the products are registered.
        startGame {
            InAppPurchasesWrapper.registerSubscriptionGroups(arrayOf(arrayOf("vip_yearly", "vip_monthly")))
            InAppPurchasesWrapper.setSubscriptionProrationModes(
                SubscriptionProrationMode.ImmediateWithoutProration.ordinal, SubscriptionProrationMode.Deferred.ordinal)
        }
        register(arrayOf(), arrayOf(), arrayOf("vip_monthly", "vip_yearly"))

        val monthly = buy("vip_monthly")
        val yearly = buy("vip_yearly")
        buy("vip_monthly")

        // The first purchase has no old token and gets UNKNOWN. Monthly to yearly uses the first
        // mode set (WITHOUT_PRORATION). Yearly back to monthly uses the second (DEFERRED) and
        // passes the token it replaces.
        assertEquals(listOf("vip_monthly null ${ReplacementMode.UNKNOWN_REPLACEMENT_MODE}",
            "vip_yearly $monthly ${ReplacementMode.WITHOUT_PRORATION}", "vip_monthly $yearly ${ReplacementMode.DEFERRED}"),
            ShadowPaidBillingClient.flows)
    }
}
