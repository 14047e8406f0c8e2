/*
 * Keeps the fetched product details in the BillingService: the in-app products first, then the
 * subscriptions; the delegate is told once both are in.
 */
package com.velsavio.inapppurchases.providers.google;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.velsavio.inapppurchases.ProviderDelegate;

import java.util.List;

/**
 * One instance handles two answers in turn. While _subscriptionIds is set, an answer starts the
 * subscription query with this same listener. The answer that comes back after that reaches the
 * delegate.
 */
public class ProductListener implements ProductDetailsResponseListener {

    private static final String LOG_DOMAIN = "ProductListener";

    /**
     * The subscriptions still to fetch; null once they are asked for.
     */
    private List<String> _subscriptionIds;
    private final BillingService _billingService;
    private final ProviderDelegate _delegate;

    public ProductListener(List<String> subscriptionIds, BillingService billingService, ProviderDelegate delegate) {
        _subscriptionIds = subscriptionIds;
        _billingService = billingService;
        _delegate = delegate;
    }

    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList) {
        // A failed query only logs and stores nothing, but the chain still goes on. The
        // subscriptions are still asked for, and the delegate is still told.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (ProductDetails productDetails : productDetailsList) {
                // Details are keyed by product id, so a later entry with the same id replaces the
                // earlier one.
                _billingService.GetProducts().put(productDetails.getProductId(), productDetails);
            }
        } else {
            Log.e(LOG_DOMAIN, "Product details query failed, response code: " + result.getResponseCode());
        }

        // The field is cleared before the query starts. The answer re-enters this method and then
        // takes the delegate branch instead of querying again. If the listener was built with null
        // ids, the first answer goes straight to the delegate.
        List<String> subscriptionIds = _subscriptionIds;
        if (subscriptionIds != null) {
            _subscriptionIds = null;
            _billingService.queryProductDetailsAsync(subscriptionIds, BillingClient.ProductType.SUBS, this);
            return;
        }

        _delegate.productsReceived();
    }
}
