/*
 * Stand-in for Play Billing's QueryPurchaseHistoryParams (com.android.billingclient:billing 7.1.1, whose
 * store service is not here; see BillingClient): only the members the project calls.
 */
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {

    final String productType;

    private QueryPurchaseHistoryParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams(productType);
        }
    }
}
