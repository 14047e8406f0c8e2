/*
 * What the in-app purchase tests run on: the game activity as the engine runs it, the purchase
 * bridge started as the engine starts it, and the engine's native side, played by a shadow that
 * records each native callback as "name arguments". ShadowPaidBillingClient, in the tests alone,
 * makes the billing stand-in's payment sheet answer paid.
 */
package com.velsavio.inapppurchases

import com.android.billingclient.api.BillingClient
import com.lorrafen.consent2.await
import com.velsavio.framework.VelsavioAndroidActivity
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(InAppPurchasesWrapper::class)
class ShadowInAppPurchasesWrapper {
    companion object {
        val calls: MutableList<String> = CopyOnWriteArrayList()

        @JvmStatic @Implementation
        fun nativeOnProductsReceived() { calls += "productsReceived" }

        @JvmStatic @Implementation
        fun nativeOnPurchaseComplete(token: String, productId: String, originalJson: String, signature: String, orderId: String,
                                     purchaseTime: Long, price: Double, restored: Boolean, pendingPayment: Boolean, acknowledged: Boolean) {
            calls += "purchaseComplete $productId acknowledged=$acknowledged $token"
        }

        @JvmStatic @Implementation
        fun nativeOnPurchaseFailed(productId: String, errorCode: Int, errorMessage: String) { calls += "purchaseFailed $productId $errorCode $errorMessage" }

        @JvmStatic @Implementation
        fun nativeOnPurchaseCancelled(productId: String) { calls += "purchaseCancelled $productId" }

        @JvmStatic @Implementation
        fun nativeOnRestorePurchasesFailed(errorMessage: String) { calls += "restorePurchasesFailed $errorMessage" }

        @JvmStatic @Implementation
        fun nativeOnFinishPurchaseComplete(productId: String) { calls += "finishPurchaseComplete $productId" }

        @JvmStatic @Implementation
        fun nativeOnFinishPurchaseFailed(productId: String, errorMessage: String) { calls += "finishPurchaseFailed $productId $errorMessage" }
    }
}

/** The store's payment sheet answers paid; each flow is kept as "product oldPurchaseToken replacementMode". */
@Implements(BillingClient::class)
class ShadowPaidBillingClient {
    companion object {
        val flows: MutableList<String> = CopyOnWriteArrayList()
    }

    @Implementation
    fun pay(productId: String, oldPurchaseToken: String?, replacementMode: Int): Int {
        flows += "$productId $oldPurchaseToken $replacementMode"
        return BillingClient.BillingResponseCode.OK
    }
}

internal val calls get() = ShadowInAppPurchasesWrapper.calls

/** Waits for a native callback that starts with [prefix] beyond the first [seen] of them, and gives it. */
internal fun callback(prefix: String, seen: Int = 0): String {
    await(15_000) { calls.count { it.startsWith(prefix) } > seen }
    return calls.filter { it.startsWith(prefix) }[seen]
}

/** The game activity is resumed; the engine starts the bridge on it, then more steps by [setup]. */
internal fun startGame(setup: () -> Unit = {}) {
    Robolectric.buildActivity(VelsavioAndroidActivity::class.java).setup()
    InAppPurchasesWrapper.init()
    setup()
}

/** The engine registers its products and waits until their details are in. */
internal fun register(nonConsumables: Array<String>, consumables: Array<String>, subscriptions: Array<String> = arrayOf()) {
    val seen = calls.count { it == "productsReceived" }
    InAppPurchasesWrapper.registerProducts(nonConsumables, consumables, subscriptions)
    callback("productsReceived", seen)
}

/** Buys [productId] as the engine does and gives the completed purchase's token. */
internal fun buy(productId: String): String {
    val seen = calls.count { it.startsWith("purchaseComplete $productId ") }
    assertEquals(Provider.PurchaseRequestResult.OK.ordinal, InAppPurchasesWrapper.performPurchase(productId, "player-1", true))
    return callback("purchaseComplete $productId ", seen).substringAfterLast(' ')
}
