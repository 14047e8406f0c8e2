/*
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener (com.android.billingclient:billing 7.1.1, whose
 * store service is not here; see BillingClient): only the members the project calls.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
