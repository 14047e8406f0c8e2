/*
 * Registers a mix of product kinds, including an id the catalogue lacks, then reads the price,
 * currency code and price string of each product.
 */
package com.velsavio.inapppurchases

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowInAppPurchasesWrapper::class])
class ProductsTest {

    @Test
    fun registeredProductsHaveTheCataloguePricesAndAnUnknownIdNone() {
        startGame()
        register(arrayOf("remove_ads"), arrayOf("coins_small", "gems_pack", "no_such_product"), arrayOf("vip_monthly"))

        val prices = listOf("coins_small", "gems_pack", "remove_ads", "vip_monthly", "no_such_product").map {
            "${InAppPurchasesWrapper.getPrice(it)} ${InAppPurchasesWrapper.getCurrencyCode(it)} ${InAppPurchasesWrapper.getPriceString(it)}"
        }
        // Each entry is "price currency priceString". The unknown id gives -1.0 and two empty
        // strings, which leaves two spaces after the number.
        assertEquals(listOf("0.99 USD $0.99", "1.99 EUR €1.99", "2.99 USD $2.99", "4.99 USD $4.99", "-1.0  "), prices)
    }
}
