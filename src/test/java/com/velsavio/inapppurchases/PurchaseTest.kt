/*
 * Drives purchases through the bridge as the engine does. Without ShadowPaidBillingClient the
 * payment sheet is not answered paid, and the purchase comes back as a cancel. With the shadow,
 * finishing consumes a consumable so it can be bought again. It acknowledges a non-consumable,
 * which then stays owned.
 */
package com.velsavio.inapppurchases

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowInAppPurchasesWrapper::class])
class PurchaseTest {

    @Test
    fun unpaidThePurchaseIsCancelled() {
        startGame()
        register(arrayOf("remove_ads"), arrayOf("coins_small"))

        // performPurchase gives OK as soon as the flow starts, so the cancel arrives only later as
        // a callback.
        assertEquals(Provider.PurchaseRequestResult.OK.ordinal, InAppPurchasesWrapper.performPurchase("coins_small", "player-1", true))
        assertEquals("purchaseCancelled coins_small", callback("purchase"))
    }

    @Test
    @Config(shadows = [ShadowInAppPurchasesWrapper::class, ShadowPaidBillingClient::class])
    fun paidItCompletesAndFinishingConsumesAConsumableAndAcknowledgesANonConsumable() {
        startGame()
        register(arrayOf("remove_ads"), arrayOf("coins_small"))

        InAppPurchasesWrapper.finishTransaction(buy("coins_small"))
        assertEquals("finishPurchaseComplete coins_small", callback("finish"))
        // Consumed: it can be bought again.
        buy("coins_small")

        InAppPurchasesWrapper.finishTransaction(buy("remove_ads"))
        // seen = 1 skips the coins_small finish already recorded and waits for the second finish
        // callback.
        assertEquals("finishPurchaseComplete remove_ads", callback("finish", 1))
        // Acknowledged and still owned: a second purchase hands over the owned one.
        InAppPurchasesWrapper.performPurchase("remove_ads", "player-1", true)
        // Buying an owned product fails with code 7. A second purchaseComplete for remove_ads then
        // hands over the owned purchase, already acknowledged.
        assertEquals("purchaseFailed remove_ads 7 Product is already owned", callback("purchaseFailed"))
        assertTrue(callback("purchaseComplete remove_ads", 1).startsWith("purchaseComplete remove_ads acknowledged=true "))
    }
}
