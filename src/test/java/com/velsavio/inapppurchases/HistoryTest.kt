/*
 * Checks purchase history across two game starts. With nothing owned, a restore is reported as an
 * unsupported operation and the receipt data stays empty. After a paid consumable is bought and
 * finished, a fresh startGame and register find it in the history, while the non-consumable that
 * was never bought is absent and the receipt data is no longer empty.
 */
package com.velsavio.inapppurchases

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowInAppPurchasesWrapper::class, ShadowPaidBillingClient::class])
class HistoryTest {

    @Test
    fun restoreWithNothingOwnedFailsAndABoughtProductIsInTheHistoryAfterARestart() {
        startGame()
        register(arrayOf("remove_ads"), arrayOf("coins_small"))
        InAppPurchasesWrapper.restorePurchases()
        assertEquals("restorePurchasesFailed Not supported operation", callback("restore"))
        assertTrue(InAppPurchasesWrapper.isAppReceiptDataEmpty())

        InAppPurchasesWrapper.finishTransaction(buy("coins_small"))
        callback("finishPurchaseComplete coins_small")

        // The second start and registration are treated as a restart, and the history is read only
        // after the products are registered again.
        startGame()
        register(arrayOf("remove_ads"), arrayOf("coins_small"))
        assertTrue(InAppPurchasesWrapper.isProductInHistory("coins_small"))
        assertFalse(InAppPurchasesWrapper.isProductInHistory("remove_ads"))
        assertFalse(InAppPurchasesWrapper.isAppReceiptDataEmpty())
    }
}
