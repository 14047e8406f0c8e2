/*
 * A store's in-app purchases as the engine uses them; results come back through the
 * ProviderDelegate that the provider was created with.
 */
package com.velsavio.inapppurchases;

import android.app.Activity;

public interface Provider {

    enum PurchaseRequestResult {
        OK,
        Invalid,
        Unknown
    }

    /**
     * How a subscription is replaced by another one of its group.
     */
    enum SubscriptionProrationMode {
        Deferred,
        ImmediateAndChargeProratedPrice,
        ImmediateWithoutProration,
        ImmediateWithTimeProration
    }

    boolean registerProducts(String[] nonConsumableProductIds, String[] consumableProductIds, String[] subscriptionProductIds);

    void forceUpdate();

    void registerSubscriptionGroups(SubscriptionGrouping subscriptionGrouping);

    void setSubscriptionProrationModes(SubscriptionProrationMode upgradeMode, SubscriptionProrationMode downgradeMode);

    void setPurchaseListMaxWaitTime(long seconds);

    PurchaseRequestResult performPurchase(Activity activity, String productId, String accountId, boolean accountIdIsToHashed);

    void restorePurchases();

    double getPrice(String productId);

    String getCurrencyCode(String productId);

    String getPriceString(String productId);

    boolean isAppReceiptDataEmpty();

    boolean isProductInHistory(String productId);

    void finishTransaction(Transaction transaction);

    void finishTransaction(String token);
}
