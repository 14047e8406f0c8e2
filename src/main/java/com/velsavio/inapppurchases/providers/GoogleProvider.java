/*
 * Bridges Google Play Billing to the library's Provider interface. Product ids registered in three
 * sets decide whether a purchase is consumed or acknowledged, and Play purchases become
 * Transaction objects that are reported to the ProviderDelegate. Purchase flows, refreshes and
 * finish calls are queued through BillingService.executeServiceRequest, and their results come
 * back through billing callbacks, including onPurchasesUpdated. Transactions waiting for
 * finishTransaction are kept by purchase token in _pendingTransactions, and
 * _currentPurchaseProductId ties a launched flow to its later result. registerProducts should run
 * first, because purchases, prices and finishing all look up the id sets and the product details
 * held by the BillingService.
 */
package com.velsavio.inapppurchases.providers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.velsavio.inapppurchases.Provider;
import com.velsavio.inapppurchases.ProviderDelegate;
import com.velsavio.inapppurchases.SubscriptionGrouping;
import com.velsavio.inapppurchases.Transaction;
import com.velsavio.inapppurchases.providers.google.BillingService;
import com.velsavio.inapppurchases.providers.google.HistoryListener;
import com.velsavio.inapppurchases.providers.google.LocalHistoryItemsRetriever;
import com.velsavio.inapppurchases.providers.google.ProductListener;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GoogleProvider implements Provider, PurchasesUpdatedListener
{    
    /**
     * Receives every outcome; the constructor rejects null, so the callbacks call it without
     * checking.
     */
    private ProviderDelegate        _delegate               = null;
    private BillingService          _billingService         = null;
    /**
     * Product id of the purchase flow in progress, or empty when there is none. It is set when the
     * flow command runs and cleared by onPurchasesUpdated or by a failed launch, so each result is
     * tied to one product.
     */
    private String                  _currentPurchaseProductId = "";
    /**
     * Upper bound, in seconds, that GetPurchasesListOfTypeAndUpdateDiskData blocks while waiting
     * for both purchase queries; setPurchaseListMaxWaitTime changes it.
     */
    private long                    _maxPurchaseListWaitTime = 2l;
    /**
     * The three id sets are refilled by registerProducts. Membership decides whether finishing
     * acknowledges or consumes, and which price data the getters read.
     */
    private Set<String>             _nonConsumableIds       = new HashSet<String>();
    private Set<String>             _consumableIds          = new HashSet<String>();
    private Set<String>             _subscriptionsIds       = new HashSet<String>();
    /**
     * Transactions reported to the delegate and not yet finished, keyed by purchase token so the
     * same purchase is held once. An entry is removed when its consume or acknowledge callback
     * returns.
     */
    private HashMap<String, Transaction>
                                    _pendingTransactions    = new HashMap<String, Transaction>();
    /**
     * The upgrade mode is used when the new subscription sits at the same or a lower index in its
     * group than the owned one. Both modes default to time proration.
     */
    private SubscriptionProrationMode
                                    _upgradeProrationMode   = SubscriptionProrationMode.ImmediateWithTimeProration;
    private SubscriptionProrationMode
                                    _downgradeProrationMode = SubscriptionProrationMode.ImmediateWithTimeProration;
    /**
     * Null until registerSubscriptionGroups is called. While it is null, subscriptions are bought
     * through the plain flow and no owned subscription is replaced.
     */
    private SubscriptionGrouping    _subscriptionGrouping   = null;
    private LocalHistoryItemsRetriever
                                    _localHistoryItemsRetriever;
    
    /**
     * Digits for bytesToHex, indexed by a 4-bit nibble value from 0 to 15.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

	private static final String LOG_DOMAIN = "GoogleProvider";
    private static final String FREE_TRIAL_PRICE_TAG = "Free";

    /**
     * Play reports prices in micro-units, so dividing by one million turns 1990000 micros into
     * 1.99.
     */
    final double MICRO_UNITS_COEFF = 1000000.0;
    
    /**
     * Final step of registerProducts, run after the INAPP purchase history query. It asks the
     * billing service for INAPP product details and hands the subscription ids and the delegate to
     * the ProductListener.
     */
    private class RegisterProductsLastSteps implements Runnable
    {
        private List<String>    inAppsIds;
        private List<String>    subscriptionIds;

        public RegisterProductsLastSteps(List<String> inAppIs, List<String> subscriptionIds) {
            this.inAppsIds = inAppIs;
            this.subscriptionIds = subscriptionIds;
        }

        @Override
        public void run() {
            ProductListener listener = new ProductListener(subscriptionIds, _billingService, _delegate);

            _billingService.queryProductDetailsAsync(inAppsIds, BillingClient.ProductType.INAPP, listener);
        }
    }

    /**
     * Final step of forceUpdate: it replays owned purchases to the delegate as completed
     * transactions so unfinished ones can be finished again.
     */
    private class ForceUpdateLastStep implements Runnable {
        private List<Purchase>  purchases;

        ForceUpdateLastStep(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        @Override
        public void run() {                                                                
            for(Purchase purchase : this.purchases) {
                // Pending purchases and those in any other non-purchased state are skipped, since
                // only PURCHASED ones can be finished.
                if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }                

                Transaction transaction = PurchaseToTransaction(purchase, false);
                String productId = transaction.productId();

                if(productId == null || productId.isEmpty()) {
                    Log.e(LOG_DOMAIN, "Empty product Id");
                    continue;
                }

                // Acknowledged non-consumables and subscriptions are already finished and are
                // skipped. Consumables and ids in no set are reported again.
                if((isNonConsumable(productId) || isSubscription(productId)) && transaction.isAcknowledged()) {
                    continue;
                }

                // Stored before the delegate is notified, so that finishTransaction(token) called
                // from inside purchaseComplete finds the token without a refresh.
                addPendingTransaction(transaction);
                _delegate.purchaseComplete(transaction);
            }
        }
    }

    /**
     * Throws IllegalArgumentException on a null delegate. Passes itself, a
     * PurchasesUpdatedListener, to the new BillingService.
     */
    public GoogleProvider(Context context, ProviderDelegate delegate)
    {
    	if(delegate == null) {
    		throw new IllegalArgumentException("Delegate must not be null");
    	}

    	_delegate     = delegate;
        _localHistoryItemsRetriever = new LocalHistoryItemsRetriever(context);
        _billingService = new BillingService(context, this);
    }

    /***************************************************************************
    /* Setup & Update
    ***************************************************************************/

    @Override
    public boolean registerProducts(String[] nonConsumableProductIds, String[] consumableProductIds, String[] subscriptionProductIds)
    {
        // Always returns true at once. A call with all lists empty is only logged and still clears
        // the id sets, and the detail fetch runs later on the billing service.
        if((nonConsumableProductIds == null || nonConsumableProductIds.length == 0) && (consumableProductIds == null || consumableProductIds.length == 0)
                && (subscriptionProductIds == null || subscriptionProductIds.length == 0)) {

            Log.e(LOG_DOMAIN, "Empty product Id lists");
        }

        _nonConsumableIds.clear();
        _nonConsumableIds.addAll(asListSkipNulls(nonConsumableProductIds));        

        _consumableIds.clear();
        _consumableIds.addAll(asListSkipNulls(consumableProductIds));

        _subscriptionsIds.clear();
        _subscriptionsIds.addAll(asListSkipNulls(subscriptionProductIds));

        // Non-consumables and consumables share the INAPP product type, so their ids go into one
        // details query while subscription ids travel separately.
        List<String> inAppIds = new LinkedList<>();
        inAppIds.addAll(asListSkipNulls(nonConsumableProductIds));
        inAppIds.addAll(asListSkipNulls(consumableProductIds));

        Runnable lastSteps = new RegisterProductsLastSteps(inAppIds, asListSkipNulls(subscriptionProductIds));

        // Runs on the billing service. It refreshes owned purchases into local history, blocking
        // for up to the wait time, then queries INAPP purchase history and gives the
        // HistoryListener lastSteps to continue with.
        Runnable commandAfterFetch = new Runnable() {

            @Override
            public void run() {
                GetPurchasesListOfTypeAndUpdateDiskData(false);                

                HistoryListener historyListener = new HistoryListener(lastSteps, _localHistoryItemsRetriever, _billingService);

                _billingService.queryPurchaseHistoryAsync(
                    QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    historyListener);
            }
            
        };

        _billingService.executeServiceRequest(commandAfterFetch, null);

        return true;
    }

    /**
     * Returns a new list with null entries dropped, and an empty list for a null array; for
     * example, {"a", null, "b"} gives [a, b].
     */
    private List<String> asListSkipNulls(String[] arr)
    {
        List<String> list = new LinkedList<>();

        if(arr==null) {
            return list;
        }

        for(String e : arr) {
            if(e != null) {
                list.add(e);
            }
        }

        return list;
    }

    /**
     * Runs the same refresh as registerProducts, then ForceUpdateLastStep re-reports the owned
     * purchases found. That list comes from the blocking query, so it can be partial if the wait
     * time elapses.
     */
    @Override
    public void forceUpdate()
    {
        Runnable cmd = new Runnable()
        {
            @Override
            public void run()
            {
                List<Purchase> purchases = GetPurchasesListOfTypeAndUpdateDiskData(true);

                HistoryListener historyListener = new HistoryListener(
                        new ForceUpdateLastStep(purchases), _localHistoryItemsRetriever, _billingService);

                _billingService.queryPurchaseHistoryAsync(
                    QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    historyListener);
            }
        };

        _billingService.executeServiceRequest(cmd, null);
    }

    /***************************************************************************
    /* Products Queries
    ***************************************************************************/

    private boolean isConsumable(String productId) {
        if (_consumableIds != null) {
            return _consumableIds.contains(productId);
        } else {
            return false;
        }
    }

    private boolean isNonConsumable (String productId) {
        if (_nonConsumableIds != null) {
            return _nonConsumableIds.contains(productId);
        } else {
            return false;
        }
    }

    /**
     * True for both consumable and non-consumable ids, which are bought with the INAPP product
     * type.
     */
    private boolean isInApp(String productId)
    {
        return isConsumable(productId) || isNonConsumable(productId);
    }

    private boolean isSubscription(String productId) {
        if (_subscriptionsIds != null) {
            return _subscriptionsIds.contains(productId);
        } else {
            return false;
        }
    }

    /**
     * Records a transaction awaiting finishTransaction and marks its product in local history.
     * Payments still pending are not stored, and a token that is already present keeps its first
     * Transaction.
     */
    private void addPendingTransaction(Transaction transaction) {

        if(transaction.isPendingPayment()) {
            return;
        }

        if(_pendingTransactions.containsKey(transaction.token())) {
            return;
        }

        if(!_localHistoryItemsRetriever.isItemInHistory(transaction.productId())) {
            _localHistoryItemsRetriever.setItemInHistory(transaction.productId(), true);
        }

        _pendingTransactions.put(transaction.token(), transaction);
    }

    /**
     * Reports purchaseFailed at once, with a message chosen for the code. For ITEM_ALREADY_OWNED
     * it also queries owned purchases of the product's type; when one contains the product, it is
     * stored and reported through purchaseComplete, so the delegate can receive both calls for the
     * same attempt.
     */
    private void processPurchaseFailure(String productId, int responseCode) {      

        if(responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            final String p = productId;

            // Stays null when the id is in none of the registered sets.
            String productType = null;

            if(isInApp(productId)) {
                productType = BillingClient.ProductType.INAPP;
            } else if(isSubscription(productId)) {
                productType = BillingClient.ProductType.SUBS;
            }

            queryPurchasesListOfType(productType, new PurchasesResponseListener() {

                @Override
                public void onQueryPurchasesResponse(BillingResult responseResult, List<Purchase> purchases) {
                    if(responseResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }

                    // Only the first purchase that contains the product is reported; break ends
                    // the search.
                    for(Purchase purchase : purchases) {                        

                        if(!purchase.getProducts().contains(p)) {
                            continue;
                        }

                        Transaction transaction = PurchaseToTransaction(purchase, false);
                        addPendingTransaction(transaction);
                        _delegate.purchaseComplete(transaction);

                        break;
                    }
                }    
            });            
        }

        _delegate.purchaseFailed(productId, responseCode, errorMessageForPurchaseFailure(responseCode, this.isConsumable(productId)));
    }

    /**
     * Produces uppercase hex, two characters per byte. For 0xA3, v is 163; v >>> 4 is 10, which
     * gives 'A', and v & 0x0F is 3, which gives '3'. The & 0xFF turns negative Java bytes into
     * values from 0 to 255.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];

        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * Maps the library's proration enum to the Play replacement mode constant. A null mode throws
     * in the switch, and any unmatched constant returns 0.
     */
    private int subscriptionToBillingFlowParamsProrationMode(SubscriptionProrationMode mode) {

        int ret = 0;

        switch (mode)
        {
            case Deferred:
                ret = BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED;
                break;
            case ImmediateAndChargeProratedPrice:
                ret = BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE;
                break;
            case ImmediateWithoutProration:
                ret = BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITHOUT_PRORATION;
                break;
            case ImmediateWithTimeProration:
                ret = BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION;
                break;                
            default:
                break;
        }

        return ret;
    }

    @Override
    public void registerSubscriptionGroups(SubscriptionGrouping subscriptionGrouping) {

        this._subscriptionGrouping = subscriptionGrouping;
    }

    @Override
    public void setSubscriptionProrationModes(
        SubscriptionProrationMode upgradeMode, SubscriptionProrationMode downgradeMode)
    {
        this._upgradeProrationMode = upgradeMode;
        this._downgradeProrationMode = downgradeMode;
    }

    /**
     * The value is in seconds and applies to the next blocking purchase refresh.
     */
    @Override
    public void setPurchaseListMaxWaitTime(long seconds) {
        this._maxPurchaseListWaitTime = seconds;
    }

    /**
     * Chooses between the downgrade and upgrade modes by the two products' positions in their
     * shared group. With the owned product at index 0 and the new one at index 2, 2 > 0 picks the
     * downgrade mode; an equal or lower index picks the upgrade mode.
     */
    private int getSubscriptionProrationMode(String productId, String purchasedProductId, int groupIndex)
    {
        int ret = 0;
        SubscriptionProrationMode mode;

        int purchasedProductIndexInGroup = this._subscriptionGrouping.getIndexInGroupForSubscriptionProductId(purchasedProductId, groupIndex);
        int purchaseIndex = this._subscriptionGrouping.getIndexInGroupForSubscriptionProductId(productId, groupIndex);

        if(purchaseIndex > purchasedProductIndexInGroup)
        {
            mode = this._downgradeProrationMode;
        }
        else
        {
            mode = this._upgradeProrationMode;
        }

        ret = subscriptionToBillingFlowParamsProrationMode(mode);        

        return ret;
    }

    /**
     * Fills in the params and starts the Play purchase UI. A non-empty account id is attached
     * either as given or as the hex form of its SHA-256 digest.
     */
    private void launchBillingFlow(Activity activity, BillingFlowParams.Builder paramsBuilder,
        String productId, String accountId, boolean accountIdIsToHashed) {

        if(accountId != null && !accountId.isEmpty()) {

            if(accountIdIsToHashed) {

                try {
                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    // getBytes uses the platform default charset; the 32-byte digest becomes a
                    // 64-character hex string.
                    byte[] hash = md.digest(accountId.getBytes());

                    if(hash != null && hash.length > 0) {
                        paramsBuilder.setObfuscatedAccountId(bytesToHex(hash));
                    }
                } catch(Exception e) {
                    // On any hashing error the flow still launches, only without an account id.
                    Log.e(LOG_DOMAIN, "Error creating account Id hash: " + e.getMessage());
                }
            } else {
                paramsBuilder.setObfuscatedAccountId(accountId);
            }
        }

        BillingResult result = _billingService.launchBillingFlow(activity, paramsBuilder.build());
        // An OK launch only means the UI opened; the purchase result arrives later in
        // onPurchasesUpdated.
        if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            return;
        }

        // The id is cleared before reporting, so a later onPurchasesUpdated sees no product. If
        // onPurchasesUpdated has already cleared it, this launch failure is not reported.
        if(!_currentPurchaseProductId.isEmpty()) {

            _currentPurchaseProductId = "";
            processPurchaseFailure(productId, result.getResponseCode());
        }
    }

    /**
     * Looks up owned subscriptions first, so that buying into a group the user already holds
     * replaces the owned purchase by its token, using the mode from getSubscriptionProrationMode.
     */
    private void performSubscriptionPurchase(Activity activity, BillingFlowParams.Builder builder,
        String productId, String accountId, boolean accountIdIsToHashed) {

        int subscriptionGroup = _subscriptionGrouping.getSubscriptionGroupIndexForProductId(productId);
        // An id that belongs to no group stops here, and no billing flow is launched.
        if(subscriptionGroup == -1) {
            return;
        }

        queryPurchasesListOfType(BillingClient.ProductType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {

                for(Purchase purchase : purchases) {
                    List<String> purchaseProducts = purchase.getProducts();

                    for(String purchaseProductId : purchaseProducts) {
                        
                        int purchasedProductGroupIndex = _subscriptionGrouping.getSubscriptionGroupIndexForProductId(purchaseProductId);
                        // Only a purchase in the same group is replaced; break ends the scan of
                        // that purchase's products.
                        if(purchasedProductGroupIndex == subscriptionGroup) {

                            int subscriptionProrationMode = getSubscriptionProrationMode(
                                productId, purchaseProductId, subscriptionGroup);

                            BillingFlowParams.SubscriptionUpdateParams updateParams =
                                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldPurchaseToken(purchase.getPurchaseToken())
                                .setSubscriptionReplacementMode(subscriptionProrationMode)
                                .build();

                            builder.setSubscriptionUpdateParams(updateParams);

                            break;
                        }
                    }
                }

                // Launches whether or not an owned purchase in the group was found; without one,
                // the flow is a plain new subscription.
                launchBillingFlow(activity, builder, productId, accountId, accountIdIsToHashed);
            }
        });
    }

    /**
     * Returns Invalid for an empty id or when the billing service holds no product details,
     * Unknown when the id has no details, and OK once the command is queued. OK does not mean the
     * purchase succeeded: the outcome reaches the delegate later.
     */
    @Override
    public Provider.PurchaseRequestResult performPurchase(final Activity activity, final String productId,
            final String accountId, final boolean accountIdIsToHashed)
    {
        if(productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return Provider.PurchaseRequestResult.Invalid;
        }

        // Checked before the id lookup, so an empty cache is reported as Invalid rather than
        // Unknown.
        if(_billingService.GetProducts().isEmpty()) {
            Log.e(LOG_DOMAIN, "No products have been found");
            return Provider.PurchaseRequestResult.Invalid;
        }        

        final ProductDetails product = _billingService.GetProducts().get(productId);

        if(product == null) {
            return Provider.PurchaseRequestResult.Unknown;
        }        

        Runnable cmd = new Runnable() {

            @Override
            public void run() {

                // Set when the command runs, not when it is queued, so the result callback can
                // name the product.
                _currentPurchaseProductId = productId;                

                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new LinkedList<>();
                BillingFlowParams.Builder billingFlowBuilder = BillingFlowParams.newBuilder();
                BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                productParamsBuilder.setProductDetails(product);

                List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = product.getSubscriptionOfferDetails();

                // Only grouped subscriptions take this path; ungrouped subscriptions fall to the
                // plain branch below without an offer token.
                if(_subscriptionGrouping != null && isSubscription(productId)) {                
    
                    if (offerDetailsList != null && !offerDetailsList.isEmpty()) {                    
                        try {
                            // Uses the first offer's token. A NullPointerException abandons the
                            // purchase without launching a flow.
                            productParamsBuilder.setOfferToken(offerDetailsList.get(0).getOfferToken());
                        } catch(NullPointerException e) {
                            Log.e(LOG_DOMAIN, "Failed to get offer token: " + e.getMessage());
                            return;
                        }            
                    }
    
                    // The flow builder carries this single product; performSubscriptionPurchase
                    // may add update params before launching.
                    productDetailsParamsList.add(productParamsBuilder.build());
                    billingFlowBuilder.setProductDetailsParamsList(productDetailsParamsList);
                    performSubscriptionPurchase(activity, billingFlowBuilder, productId, accountId, accountIdIsToHashed);

                } else {
                    
                    productDetailsParamsList.add(productParamsBuilder.build());
                    billingFlowBuilder.setProductDetailsParamsList(productDetailsParamsList);
                    launchBillingFlow(activity, billingFlowBuilder, productId, accountId, accountIdIsToHashed);
                }
            }
        };
        
        _billingService.executeServiceRequest(cmd, cmd);

        return Provider.PurchaseRequestResult.OK;
    }

    /**
     * Play's result callback for launched flows. The current product id is taken and cleared
     * first, so a later flow does not inherit it. OK with purchases reports each one as complete,
     * USER_CANCELED reports a cancel, and any other code goes to processPurchaseFailure; OK with a
     * null list reports nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
    {        
        boolean success = (result.getResponseCode() == BillingClient.BillingResponseCode.OK);
        String currentPurchaseProductId = _currentPurchaseProductId;
        _currentPurchaseProductId = "";

        List<Transaction> transactions = new LinkedList<>();
        
        if(success && purchases != null) {            
                        
            for(Purchase purchase : purchases) {
                transactions.add(PurchaseToTransaction(purchase, false));
            }            
        } else if(result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {            
            // The cancel carries the product snapshot, which is empty if no flow set it.
            _delegate.purchaseCancelled(currentPurchaseProductId);
        } else {
            processPurchaseFailure(currentPurchaseProductId, result.getResponseCode());
        }

        // Each transaction is stored before purchaseComplete, as in ForceUpdateLastStep.
        if(!transactions.isEmpty()) {
            for(Transaction t : transactions) {
                addPendingTransaction(t);
                _delegate.purchaseComplete(t);
            }
        }
    }

    /**
     * Converts a Play purchase into a Transaction. Only the first product id is kept, or an empty
     * one when the purchase lists none. The purchase time is cut from milliseconds to whole
     * seconds, so 12345678 becomes 12345; the price argument is fixed at -1.0, and the pending
     * flag follows the PENDING state.
     */
    private Transaction PurchaseToTransaction(Purchase purchase, boolean restored)
    {
		String productId = purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);

        return new Transaction(purchase.getPurchaseToken(), productId, 
            purchase.getOriginalJson(), purchase.getSignature(), purchase.getOrderId(),
            purchase.getPurchaseTime() / 1000, -1.0, restored, purchase.getPurchaseState() == Purchase.PurchaseState.PENDING,
            purchase.isAcknowledged());
    }

    /**
     * Always reports restorePurchasesFailed at once; owned purchases reach the delegate through
     * forceUpdate.
     */
    @Override
    public void restorePurchases()
    {
        String message = "Not supported operation"; 
        _delegate.restorePurchasesFailed(message);
    }

    /**
     * Looks up cached details by id, logging and returning null when they are absent. It reads
     * GetProducts directly, so the result depends on what the billing service holds at call time.
     */
    private ProductDetails getProductDetails(String productId) {

        ProductDetails productDetails =_billingService.GetProducts().get(productId);

        if(productDetails == null) {
            Log.e(LOG_DOMAIN, String.format("Product details not found for productId %s", productId));
            return null;
        }        

        return productDetails;
    }
    
    /**
     * Returns the last pricing phase of a subscription's first offer, or null when the details,
     * the offers or the phase are missing.
     */
    private ProductDetails.PricingPhase GetSubscriptionPricingPhase(String productId, boolean getFreeTrialPeriod) {

        ProductDetails productDetails = getProductDetails(productId);

        if(productDetails == null) {
            return null;
        }

        List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();

        if (offerDetailsList == null || offerDetailsList.isEmpty()) {
            Log.e(LOG_DOMAIN, String.format("Subscription data not found for productId %s", productId));
            return null;
        }            

        // Only the last pricing phase of the first offer is used.
        for(ProductDetails.SubscriptionOfferDetails details : offerDetailsList)
        {
            ProductDetails.PricingPhases pricingPhases = details.getPricingPhases();
            List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();
    
            // Phases are listed in the order they apply, so the last one is the price that recurs
            // after any introductory phase. An empty phase list makes the index -1, and get
            // throws.
            ProductDetails.PricingPhase ret = pricingPhaseList.get(pricingPhaseList.size()-1);
    
            if(ret == null) {
                Log.e(LOG_DOMAIN, String.format("Pricing phase not found for productId %s", productId));
                return null;
            }

            return ret;
        }

        return null;
    }

    /**
     * Returns one-time offer details, or null with a log line when the product is unknown or has
     * no one-time offer, as happens for a subscription id.
     */
    private ProductDetails.OneTimePurchaseOfferDetails getOneTimePurchaseDetails(String productId)
    {
        ProductDetails productDetails = getProductDetails(productId);

        if(productDetails == null) {
            return null;
        }  

        ProductDetails.OneTimePurchaseOfferDetails oneTimeOfferDetails = productDetails.getOneTimePurchaseOfferDetails();

        if(oneTimeOfferDetails == null) {
            Log.e(LOG_DOMAIN, String.format("product details not found for productId %s", productId));
            return null;
        }

        return oneTimeOfferDetails;
    }

    /**
     * Returns the price in currency units, or -1.0 for an empty id or missing details. A
     * subscription uses its last pricing phase and anything else uses its one-time offer, so
     * 4990000 micros returns 4.99.
     */
    @Override
    public double getPrice(String productId)
    {
        double ret = -1.0;

        if(productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return ret;
        }        

        if(isSubscription(productId)) {

            ProductDetails.PricingPhase pricingPhase = GetSubscriptionPricingPhase(productId, false);
            if(pricingPhase != null) {
                ret = pricingPhase.getPriceAmountMicros() / this.MICRO_UNITS_COEFF;
            }
        } else {            
            ProductDetails.OneTimePurchaseOfferDetails oneTimeOfferDetails = getOneTimePurchaseDetails(productId);

            if(oneTimeOfferDetails != null) {
                ret = (double)oneTimeOfferDetails.getPriceAmountMicros() / this.MICRO_UNITS_COEFF;
            }
        }

        return ret;
    }

    /**
     * Uses the same lookup as getPrice, returning the currency code from the same price data, or
     * empty when none is found.
     */
    @Override
    public String getCurrencyCode(String productId) {

        String ret = "";

        if(productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return ret;
        }        

        if(isSubscription(productId)) {            
            ProductDetails.PricingPhase pricingPhase = GetSubscriptionPricingPhase(productId, false);
            
            if(pricingPhase != null) {
                ret = pricingPhase.getPriceCurrencyCode();
            }
        } else {            
            ProductDetails.OneTimePurchaseOfferDetails oneTimeOfferDetails = getOneTimePurchaseDetails(productId);

            if(oneTimeOfferDetails != null) {
                ret = oneTimeOfferDetails.getPriceCurrencyCode();
            }
        }

        return ret;
    }

    /**
     * Returns Play's formatted price text for the same price data as getPrice, or empty when none
     * is found.
     */
    @Override
    public String getPriceString(String productId)
    {
        String ret = "";

        if(productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return ret;
        }

        if(isSubscription(productId)) {            

            ProductDetails.PricingPhase pricingPhase = GetSubscriptionPricingPhase(productId, false);
            if(pricingPhase != null) {
                ret = pricingPhase.getFormattedPrice();
            }
        } else {            
            
            ProductDetails.OneTimePurchaseOfferDetails oneTimeOfferDetails = getOneTimePurchaseDetails(productId);

            if(oneTimeOfferDetails != null) {
                ret = oneTimeOfferDetails.getFormattedPrice();
            }

        }

		return ret;
    }    

    /**
     * True only for a registered subscription whose chosen pricing phase costs 0 micros and whose
     * formatted price reads Free, compared ignoring case.
     */
    public boolean hasSubscriptionFreeTrialPeriod(String productId)
    {
        boolean ret = false;

        if(productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return ret;
        }

        if(!isSubscription(productId)) {
            return false;
        }

        ProductDetails.PricingPhase pricingPhase = GetSubscriptionPricingPhase(productId, true);
        if(pricingPhase == null) {
            return false;
        }

        ret = (pricingPhase.getPriceAmountMicros() == 0) &&
            pricingPhase.getFormattedPrice().equalsIgnoreCase(FREE_TRIAL_PRICE_TAG);

        return ret;
    }

    /**
     * Answers from local history, which purchase refreshes and addPendingTransaction fill.
     */
    @Override
    public boolean isAppReceiptDataEmpty()
    {
        return _localHistoryItemsRetriever.isHistoryEmpty();
    }

    @Override
    public boolean isProductInHistory(String productId)
    {
        if(productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return false;
        } 

        return _localHistoryItemsRetriever.isItemInHistory(productId);
    }

    /**
     * Checks the transaction, the product id and the token in that order, and reports the first
     * problem found. Non-consumables and subscriptions are acknowledged, and consumables are
     * consumed. An id in both sets is acknowledged, because the non-consumable test runs first; an
     * id in no set fails with product type not found.
     */
    @Override
    public void finishTransaction(Transaction transaction)
    {
        if(transaction == null) {
            _delegate.finishPurchaseFailed("", "transaction must not be null");
            return;
        }

        String productId = transaction.productId();

        if(productId == null || productId.isEmpty()) {
            _delegate.finishPurchaseFailed("", "productId must not be null or empty");
            return;
        }

        String token = transaction.token();

        if(token == null || token.isEmpty()) {
            _delegate.finishPurchaseFailed(productId, "token must not be null or empty");
            return;
        }

        if(this.isNonConsumable(productId) || isSubscription(productId)) {
            finishTransaction(productId, token, false);
            return;
        }

        if(this.isConsumable(productId)) {
            finishTransaction(productId, token, true);
            return;
        }

        _delegate.finishPurchaseFailed(productId, "product type not found");
    }

    /**
     * Queues the acknowledge or consume on the billing service; the delegate hears the result from
     * the response callback.
     */
    private void finishTransaction(final String sku, final String purchaseToken, final boolean isConsume)
    {
        Runnable cmd = new Runnable() {

            @Override
            public void run() {
                if(isConsume) {
                    consumeProduct(sku, purchaseToken);
                } else {
                    acknowledgePurchase(sku, purchaseToken);
                }
            }
        };

        _billingService.executeServiceRequest(cmd, cmd);        
    }

    /**
     * Finishes by token alone. The Transaction comes from the pending map, which is refreshed from
     * Play when the token is missing, so this call can block for up to the purchase list wait
     * time.
     */
    @Override
	public void finishTransaction(String token) {

        if(token == null || token.isEmpty()) {
            _delegate.finishPurchaseFailed("", "token must not be null or empty");
            return;
        }

        Transaction transaction = GetTransaction(token);

        if(transaction == null) {
            _delegate.finishPurchaseFailed("", "transaction not found");
            return;
        }

        finishTransaction(transaction);
    }

    /**
     * Consuming lets a consumable be bought again. OK reports finishPurchaseComplete and
     * ITEM_NOT_OWNED reports a failure; every response removes the token from the pending map.
     */
    private void consumeProduct(final String sku, String purchaseToken)
    {        
        ConsumeParams param = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        
        _billingService.consumeAsync(param, new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    _delegate.finishPurchaseComplete(sku);
                }
                else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    _delegate.finishPurchaseFailed(sku, "response code:" + result.getResponseCode());
                }      

                _pendingTransactions.remove(purchaseToken);          
            }

        });        
    }

    /**
     * Any non-OK acknowledge is reported as a failure that carries the response code. The token is
     * dropped either way, so a later finishTransaction(token) goes through GetTransaction's
     * refresh to find it.
     */
    private void acknowledgePurchase(final String product, final String purchaseToken)
    {        
        AcknowledgePurchaseParams param = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();

        _billingService.acknowledgePurchase(param, new AcknowledgePurchaseResponseListener() {

            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    _delegate.finishPurchaseComplete(product);
                }
                else {                                            
                    _delegate.finishPurchaseFailed(product, "response code:" + result.getResponseCode());
                }

                _pendingTransactions.remove(purchaseToken);
            }
        
        });
    }

    /**
     * Returns the pending transaction for a token, refreshing from Play first when it is not
     * cached. Returns null when Play does not report the token as purchased either.
     */
    private Transaction GetTransaction(String token)
    {
        if(!_pendingTransactions.containsKey(token)) {
            List<Purchase> purchaseList = GetPurchasesListOfTypeAndUpdateDiskData(false);

            UpdateCachedPurchaseTokens(purchaseList, false);
        }
                
        return _pendingTransactions.get(token);
    }

    /**
     * Caches every PURCHASED purchase by token and, unlike addPendingTransaction, overwrites any
     * entry already there. Null and non-purchased entries are skipped.
     */
    private void UpdateCachedPurchaseTokens(List<Purchase> purchaseList, boolean isRestore)
    {
        if(purchaseList == null || purchaseList.isEmpty()) {
            return;
        }

        for(Purchase purchase : purchaseList) {
            if(purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }

            _pendingTransactions.put(purchase.getPurchaseToken(), PurchaseToTransaction(purchase, isRestore));
        }
    }

    /**
     * Queries INAPP and SUBS purchases together and blocks the caller until both callbacks count
     * the latch down or _maxPurchaseListWaitTime seconds pass. Each OK result is added to the
     * returned list and to local history, and a failed query still counts down.
     */
    private List<Purchase> GetPurchasesListOfTypeAndUpdateDiskData(boolean goToServer)
    {
        String[] productTypes = new String[] { BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS };
        // One count per product type, so the latch opens only after both responses arrive.
        final CountDownLatch countDownLatch = new CountDownLatch(productTypes.length);
        final List<Purchase> allPurchases = new LinkedList<>();

        PurchasesResponseListener callback = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult responseResult, List<Purchase> purchases) {
                if(responseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    allPurchases.addAll(purchases);
                    addPurchasesToLocalHistory(purchases);
                }

                countDownLatch.countDown();
            }
        };

        for (int i = 0; i < productTypes.length; i++)
        {
            queryPurchasesListOfType(productTypes[i], callback);
        }
        
        try {
            // On timeout the method goes on and returns only the answers that arrived in time.
            countDownLatch.await(this._maxPurchaseListWaitTime, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(LOG_DOMAIN, "Error while retrieving purchases list: " + e.getMessage());
        }

        return allPurchases;
    }

    /**
     * Marks every product of each PURCHASED purchase, not only the first one that
     * PurchaseToTransaction keeps.
     */
    private void addPurchasesToLocalHistory(List<Purchase> purchases) {        
        for(Purchase purchase : purchases) {
                    
            if(purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }

            for(String productId : purchase.getProducts()) {
                if(!_localHistoryItemsRetriever.isItemInHistory(productId)) {                    
                    _localHistoryItemsRetriever.setItemInHistory(productId, true);
                }
            }
        }
    }

    /**
     * Builds query params for one product type; the billing service later calls the callback with
     * a result code and a purchase list.
     */
    private void queryPurchasesListOfType(String productCategory, PurchasesResponseListener callback)
    {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productCategory).build();
        _billingService.queryPurchasesAsync(params, callback);
    }

    /**
     * Maps a response code to the text passed to purchaseFailed; codes not listed return an empty
     * string. ITEM_ALREADY_OWNED reads differently for consumables, since an unconsumed consumable
     * blocks a new purchase of it.
     */
    private String errorMessageForPurchaseFailure(int errorId, boolean isConsumable) {
        String ret = "";

        switch(errorId) {
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                ret = "Service is currently unavailable";
                break;

            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                ret = "Service is currently unavailable";
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                ret = "User has cancelled";
                break;

            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                ret = "A timeout has occurred";
                break;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                if(isConsumable) {
                    ret = "A purchase is already pending for this product";
                } else {
                    ret = "Product is already owned";
                }
                break;

            case BillingClient.BillingResponseCode.OK:
                ret = "OK";
                break;

            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                ret = "An error has occurred";
                break;

            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                ret = "Requested product is not available for purchase";
                break;

            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                ret = "Product is not owned";
                break;
            
            default:
                break;
        }

        return ret;
    }
}
