/*
 * Exposes the in-app purchase provider to native game code through static methods, called on the
 * engine's Main thread, and passes the provider's results back through native callbacks, queued
 * on the Main thread. init must run first: it creates the provider on the game activity.
 */
package com.velsavio.inapppurchases;

import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;
import com.velsavio.inapppurchases.providers.GoogleProvider;

/**
 * Forwards each engine request to the single static provider and returns its answer. The provider
 * reports results to one shared delegate, which posts each result as a native callback onto the
 * Main queue instead of calling native code on the thread that reports it. Enum values cross as
 * ordinals in both directions.
 */
public class InAppPurchasesWrapper {

    /**
     * Null until init runs, and every forwarding method dereferences it, so a call made before
     * init throws NullPointerException.
     */
    private static Provider _provider;

    /**
     * One delegate serves every provider that init creates; it keeps no state and only posts
     * results.
     */
    private static final ProviderDelegate _delegate = new ProviderDelegate() {
        @Override
        public void productsReceived() {
            // Posting keeps every native callback on the Main thread, behind any tasks already
            // queued there.
            Velsavio.queueEvent(ThreadingContext.Main, () -> nativeOnProductsReceived());
        }

        @Override
        public void purchaseComplete(Transaction t) {
            // The lambda captures the Transaction and reads its fields when the task runs; the
            // arguments follow the native signature's order, with the purchase time in seconds.
            Velsavio.queueEvent(ThreadingContext.Main, () -> nativeOnPurchaseComplete(t.token(), t.productId(),
                t.originalJson(), t.signature(), t.orderId(), t.purchaseTime(), t.price(), t.isRestored(),
                t.isPendingPayment(), t.isAcknowledged()));
        }

        @Override
        public void purchaseFailed(String productId, int errorCode, String errorMessage) {
            Velsavio.queueEvent(ThreadingContext.Main, () -> nativeOnPurchaseFailed(productId, errorCode, errorMessage));
        }

        @Override
        public void purchaseCancelled(String productId) {
            Velsavio.queueEvent(ThreadingContext.Main, () -> nativeOnPurchaseCancelled(productId));
        }

        @Override
        public void restorePurchasesFailed(String errorMessage) {
            Velsavio.queueEvent(ThreadingContext.Main, () -> nativeOnRestorePurchasesFailed(errorMessage));
        }

        @Override
        public void finishPurchaseComplete(String productId) {
            Velsavio.queueEvent(ThreadingContext.Main, () -> nativeOnFinishPurchaseComplete(productId));
        }

        @Override
        public void finishPurchaseFailed(String productId, String errorMessage) {
            Velsavio.queueEvent(ThreadingContext.Main, () -> nativeOnFinishPurchaseFailed(productId, errorMessage));
        }
    };

    /**
     * Creates the provider on the current game activity; a later call replaces it.
     */
    public static void init() {
        // Passes the activity that is current at this call, while performPurchase reads the
        // current activity again on each call.
        _provider = new GoogleProvider(Velsavio.getActivity(), _delegate);
    }

    public static boolean registerProducts(String[] nonConsumableProductIds, String[] consumableProductIds, String[] subscriptionProductIds) {
        return _provider.registerProducts(nonConsumableProductIds, consumableProductIds, subscriptionProductIds);
    }

    /**
     * @param groups each group's subscription product ids, in order
     */
    public static void registerSubscriptionGroups(String[][] groups) {
        // The nested array is wrapped as it is given, so the order of the groups and the order
        // within each group decide what counts as an upgrade or a downgrade.
        _provider.registerSubscriptionGroups(new SubscriptionGrouping(groups));
    }

    /**
     * The modes are ordinals of Provider.SubscriptionProrationMode.
     */
    public static void setSubscriptionProrationModes(int upgradeMode, int downgradeMode) {
        // The ordinals index values(), so 0 is Deferred and 3 is ImmediateWithTimeProration; any
        // other value throws ArrayIndexOutOfBoundsException before the provider is called.
        Provider.SubscriptionProrationMode[] modes = Provider.SubscriptionProrationMode.values();
        _provider.setSubscriptionProrationModes(modes[upgradeMode], modes[downgradeMode]);
    }

    public static void setPurchaseListMaxWaitTime(long seconds) {
        _provider.setPurchaseListMaxWaitTime(seconds);
    }

    public static void forceUpdate() {
        _provider.forceUpdate();
    }

    /**
     * @return the ordinal of the Provider.PurchaseRequestResult; the outcome comes through the
     * callbacks
     */
    public static int performPurchase(String productId, String accountId, boolean hashAccountId) {
        // Returns 0 for OK, 1 for Invalid and 2 for Unknown.
        return _provider.performPurchase(Velsavio.getActivity(), productId, accountId, hashAccountId).ordinal();
    }

    public static void restorePurchases() {
        _provider.restorePurchases();
    }

    public static double getPrice(String productId) {
        return _provider.getPrice(productId);
    }

    public static String getCurrencyCode(String productId) {
        return _provider.getCurrencyCode(productId);
    }

    public static String getPriceString(String productId) {
        return _provider.getPriceString(productId);
    }

    public static boolean isAppReceiptDataEmpty() {
        return _provider.isAppReceiptDataEmpty();
    }

    public static boolean isProductInHistory(String productId) {
        return _provider.isProductInHistory(productId);
    }

    /**
     * Native code reaches only the token overload of the provider's finishTransaction.
     */
    public static void finishTransaction(String token) {
        _provider.finishTransaction(token);
    }

    /**
     * These are implemented in native code.
     */
    private static native void nativeOnProductsReceived();
    private static native void nativeOnPurchaseComplete(String token, String productId, String originalJson, String signature,
        String orderId, long purchaseTime, double price, boolean restored, boolean pendingPayment, boolean acknowledged);
    private static native void nativeOnPurchaseFailed(String productId, int errorCode, String errorMessage);
    private static native void nativeOnPurchaseCancelled(String productId);
    private static native void nativeOnRestorePurchasesFailed(String errorMessage);
    private static native void nativeOnFinishPurchaseComplete(String productId);
    private static native void nativeOnFinishPurchaseFailed(String productId, String errorMessage);
}
