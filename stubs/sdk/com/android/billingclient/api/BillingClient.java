/*
 * Stand-in for Play Billing's BillingClient (com.android.billingclient:billing 7.1.1). That library
 * only talks to the Play Store's billing service, which is not here, so this client plays the
 * store itself, with only the members the project calls. It connects at once; it answers product
 * queries from the store's catalogue, catalogue.properties beside it (id = type, price, currency
 * code; prices shown in the device's locale); it keeps this device's account: the purchases made,
 * owned until consumed, acknowledged or not, and their history. It answers on its own threads, as
 * the service's calls return. No payment can be made here: every purchase flow ends unpaid, as a
 * person leaving the payment sheet (USER_CANCELED), so nothing is ever bought or owned.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BillingClient {

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final Properties catalogue = loadCatalogue();
    /** This device's account: its owned purchases by token, and every purchase made. */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static final List<JSONObject> history = new ArrayList<>();
    /**
     * Answers go out on these daemon threads, whereas Play Billing delivers its listeners'
     * callbacks on the main thread.
     */
    private static final ExecutorService service = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "billing");
        thread.setDaemon(true);
        return thread;
    });

    private final PurchasesUpdatedListener listener;
    /**
     * No call here checks ready first, whereas Play Billing answers a call made while disconnected
     * with SERVICE_DISCONNECTED.
     */
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, whereas Play Billing binds to the store's service through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * There is no check that a listener was set, whereas Play Billing's build throws
         * IllegalArgumentException without one.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        service.execute(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        service.execute(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.productList) {
                String[] entry = catalogue.getProperty(product.productId, "").trim().split("\\s+");
                if (entry.length == 3 && entry[0].equals(product.productType)) {
                    found.add(details(product.productId, entry));
                }
            }
            detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK), found);
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        service.execute(() -> {
            List<Purchase> purchases = new ArrayList<>();
            for (JSONObject purchase : purchases(owned.values(), params.productType)) {
                purchases.add(purchase(purchase));
            }
            purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases);
        });
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener historyListener) {
        service.execute(() -> {
            List<PurchaseHistoryRecord> records = new ArrayList<>();
            try {
                for (JSONObject purchase : purchases(history, params.productType)) {
                    records.add(new PurchaseHistoryRecord(purchase.toString(), ""));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records);
        });
    }

    /**
     * Opens the payment sheet for the first product; the outcome reaches the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        service.execute(() -> purchaseFlow(params));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        service.execute(() -> {
            boolean consumed;
            synchronized (owned) {
                consumed = owned.remove(params.purchaseToken) != null;
            }
            consumeListener.onConsumeResponse(
                result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener acknowledgeListener) {
        service.execute(() -> {
            JSONObject purchase;
            synchronized (owned) {
                purchase = owned.get(params.purchaseToken);
                if (purchase != null) {
                    put(purchase, "acknowledged", true);
                }
            }
            acknowledgeListener.onAcknowledgePurchaseResponse(
                result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
        });
    }

    private void purchaseFlow(BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        BillingFlowParams.SubscriptionUpdateParams update = params.subscriptionUpdateParams;
        String oldPurchaseToken = update != null ? update.oldPurchaseToken : null;
        int replacementMode = update != null ? update.replacementMode : BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.UNKNOWN_REPLACEMENT_MODE;

        int code = owns(productId) ? BillingResponseCode.ITEM_ALREADY_OWNED : pay(productId, oldPurchaseToken, replacementMode);
        if (code != BillingResponseCode.OK) {
            listener.onPurchasesUpdated(result(code), null);
            return;
        }

        JSONObject purchase = new JSONObject();
        String token = UUID.randomUUID().toString();
        put(purchase, "orderId", "GPA." + token.substring(0, 8));
        put(purchase, "productIds", new JSONArray(Collections.singletonList(productId)));
        put(purchase, "purchaseTime", System.currentTimeMillis());
        put(purchase, "purchaseState", Purchase.PurchaseState.PURCHASED);
        put(purchase, "purchaseToken", token);
        put(purchase, "acknowledged", false);
        synchronized (owned) {
            // A subscription change ends the replaced subscription.
            if (oldPurchaseToken != null) {
                owned.remove(oldPurchaseToken);
            }
            owned.put(token, purchase);
            history.add(purchase);
        }
        listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase(purchase)));
    }

    /**
     * The payment sheet: no account or payment method can be set up here, so the person leaves it
     * without paying.
     */
    private int pay(String productId, String oldPurchaseToken, int replacementMode) {
        return BillingResponseCode.USER_CANCELED;
    }

    private static boolean owns(String productId) {
        synchronized (owned) {
            for (JSONObject purchase : owned.values()) {
                if (Purchase.products(purchase).contains(productId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Copies of the given purchases whose product is of the type. */
    private static List<JSONObject> purchases(Iterable<JSONObject> purchases, String productType) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (owned) {
            for (JSONObject purchase : purchases) {
                String productId = Purchase.products(purchase).get(0);
                if (catalogue.getProperty(productId, "").trim().startsWith(productType + " ")) {
                    try {
                        found.add(new JSONObject(purchase.toString()));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return found;
    }

    private static ProductDetails details(String productId, String[] entry) {
        BigDecimal price = new BigDecimal(entry[1]);
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance(entry[2]));
        ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase(
            price.movePointRight(6).longValueExact(), entry[2], format.format(price));

        if (entry[0].equals(ProductType.SUBS)) {
            return new ProductDetails(productId, null, Collections.singletonList(new ProductDetails.SubscriptionOfferDetails(
                productId + ":base", new ProductDetails.PricingPhases(Collections.singletonList(phase)))));
        }
        return new ProductDetails(productId, new ProductDetails.OneTimePurchaseOfferDetails(phase), null);
    }

    private static Purchase purchase(JSONObject purchase) {
        try {
            return new Purchase(purchase.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static Properties loadCatalogue() {
        Properties properties = new Properties();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }
}
