/*
 * A purchase as the provider hands it to the engine. The purchase time is in seconds.
 */
package com.velsavio.inapppurchases;

/**
 * Carries one purchase from the provider to the engine. Every field is set once by the constructor
 * and read back through an accessor of the same name, and InAppPurchasesWrapper passes these
 * values to native code in constructor order.
 */
public class Transaction {

    /**
     * Identifies the purchase when native code later calls finishTransaction with a token.
     */
    private final String  _token;
    private final String  _productId;
    private final String  _originalJson;
    private final String  _signature;
    private final String  _orderId;
    private final long    _purchaseTime;
    private final double  _price;
    /**
     * Three independent flags: the purchase was restored, its payment is still pending, or it is
     * already acknowledged.
     */
    private final boolean _restored;
    private final boolean _pendingPayment;
    private final boolean _acknowledged;

    public Transaction(String token, String productId, String originalJson, String signature, String orderId,
            long purchaseTime, double price, boolean restored, boolean pendingPayment, boolean acknowledged) {
        _token = token;
        _productId = productId;
        _originalJson = originalJson;
        _signature = signature;
        _orderId = orderId;
        _purchaseTime = purchaseTime;
        _price = price;
        _restored = restored;
        _pendingPayment = pendingPayment;
        _acknowledged = acknowledged;
    }

    public String token() {
        return _token;
    }

    public String productId() {
        return _productId;
    }

    public String originalJson() {
        return _originalJson;
    }

    public String signature() {
        return _signature;
    }

    public String orderId() {
        return _orderId;
    }

    public long purchaseTime() {
        return _purchaseTime;
    }

    public double price() {
        return _price;
    }

    public boolean isRestored() {
        return _restored;
    }

    public boolean isPendingPayment() {
        return _pendingPayment;
    }

    public boolean isAcknowledged() {
        return _acknowledged;
    }
}
