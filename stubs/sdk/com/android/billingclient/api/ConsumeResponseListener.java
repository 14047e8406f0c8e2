/*
 * Stand-in for Play Billing's ConsumeResponseListener (com.android.billingclient:billing 7.1.1, whose
 * store service is not here; see BillingClient): only the members the project calls.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
