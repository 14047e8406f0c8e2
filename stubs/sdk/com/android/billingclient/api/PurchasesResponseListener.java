/*
 * Stand-in for Play Billing's PurchasesResponseListener (com.android.billingclient:billing 7.1.1, whose
 * store service is not here; see BillingClient): only the members the project calls.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
