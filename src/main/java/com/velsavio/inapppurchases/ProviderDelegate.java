/*
 * Receives a Provider's results.
 */
package com.velsavio.inapppurchases;

public interface ProviderDelegate {

    /**
     * The registered products' details have been fetched; prices can be read from now on.
     */
    void productsReceived();

    void purchaseComplete(Transaction transaction);

    void purchaseFailed(String productId, int errorCode, String errorMessage);

    void purchaseCancelled(String productId);

    void restorePurchasesFailed(String errorMessage);

    void finishPurchaseComplete(String productId);

    void finishPurchaseFailed(String productId, String errorMessage);
}
