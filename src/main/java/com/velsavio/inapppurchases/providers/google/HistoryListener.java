/*
 * Marks each product of the purchase history in the local history: the in-app history first, then
 * the subscriptions'; then runs the next step.
 */
package com.velsavio.inapppurchases.providers.google;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;

import java.util.List;

/**
 * One instance serves two history queries in turn. The first response it receives is taken as the
 * in-app history; it then queries the subscription history with itself as the listener, and the
 * second response runs the next step. Each product id found is marked true in the local history,
 * and nothing is cleared.
 */
public class HistoryListener implements PurchaseHistoryResponseListener {

    private static final String LOG_DOMAIN = "HistoryListener";

    private final Runnable _next;
    private final LocalHistoryItemsRetriever _localHistoryItemsRetriever;
    private final BillingService _billingService;
    private boolean _subscriptionsQueried = false;

    public HistoryListener(Runnable next, LocalHistoryItemsRetriever localHistoryItemsRetriever, BillingService billingService) {
        _next = next;
        _localHistoryItemsRetriever = localHistoryItemsRetriever;
        _billingService = billingService;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> records) {
        // A failed or null response marks nothing but still moves on, so a failed in-app query
        // does not stop the subscription query or the next step.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && records != null) {
            for (PurchaseHistoryRecord record : records) {
                // A record can cover several products, and each of them is marked.
                for (String productId : record.getProducts()) {
                    _localHistoryItemsRetriever.setItemInHistory(productId, true);
                }
            }
        } else {
            Log.e(LOG_DOMAIN, "Purchase history query failed, response code: " + result.getResponseCode());
        }

        // The flag makes the second response fall through to _next; any further response on the
        // same instance would run _next again.
        if (!_subscriptionsQueried) {
            _subscriptionsQueried = true;
            _billingService.queryPurchaseHistoryAsync(
                QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), this);
            return;
        }

        _next.run();
    }
}
