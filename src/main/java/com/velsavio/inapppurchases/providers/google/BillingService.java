/*
 * The GoogleProvider's connection to Play Billing: runs each request once the billing client is
 * connected, and keeps the product details that ProductListener fetched.
 */
package com.velsavio.inapppurchases.providers.google;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owns one Play Billing client, built with the purchase-update listener, and makes requests wait
 * for its connection. Callers pass work to executeServiceRequest, which runs it at once or after a
 * connection attempt. The other methods forward straight to the client, and others fill the
 * product map through GetProducts.
 */
public class BillingService {

    private static final String LOG_DOMAIN = "BillingService";

    private final BillingClient _billingClient;
    /**
     * A ConcurrentHashMap, so reads and writes from different threads need no extra lock.
     */
    private final Map<String, ProductDetails> _products = new ConcurrentHashMap<>();

    public BillingService(Context context, PurchasesUpdatedListener listener) {
        // Pending purchases are enabled for one-time products. The outcome of launchBillingFlow
        // arrives at the given listener, not as a return value.
        _billingClient = BillingClient.newBuilder(context)
                .setListener(listener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    /**
     * Runs the request at once while connected; else connects first and runs it once connected,
     * or runs onError, if given, when the connection fails.
     */
    public void executeServiceRequest(Runnable request, Runnable onError) {
        if (_billingClient.isReady()) {
            request.run();
            return;
        }

        // Each call made while the client is not ready starts its own connection attempt, and that
        // attempt runs only the request it was given. The request then runs from the setup
        // callback, not on the caller's stack.
        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    request.run();
                } else {
                    Log.e(LOG_DOMAIN, "Billing setup failed, response code: " + result.getResponseCode());
                    // onError may be null; in that case a failed setup is only logged and the
                    // request is not run.
                    if (onError != null) {
                        onError.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; later calls find the client not ready and start a new connection.
                Log.w(LOG_DOMAIN, "Billing service disconnected");
            }
        });
    }

    /**
     * Fetches the details of the products of one type; an empty list is answered at once.
     */
    public void queryProductDetailsAsync(List<String> productIds, String productType, ProductDetailsResponseListener listener) {
        // Answered synchronously with an OK result and an empty list, so the listener is still
        // called exactly once, without a request to the client.
        if (productIds.isEmpty()) {
            listener.onProductDetailsResponse(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.emptyList());
            return;
        }

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            // Every id gets the same product type, and duplicate ids are passed on as given.
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        }

        _billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        _billingClient.queryPurchaseHistoryAsync(params, listener);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        _billingClient.queryPurchasesAsync(params, listener);
    }

    /**
     * Returns only whether the flow launched; the purchase outcome arrives later at the listener
     * given to the constructor.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return _billingClient.launchBillingFlow(activity, params);
    }

    /**
     * These forwarders do not check the connection, so run them from a request given to
     * executeServiceRequest.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        _billingClient.consumeAsync(params, listener);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        _billingClient.acknowledgePurchase(params, listener);
    }

    /**
     * The fetched product details by product id.
     */
    public Map<String, ProductDetails> GetProducts() {
        // Returns the live map rather than a copy, so a caller's writes change the details held
        // here.
        return _products;
    }
}
