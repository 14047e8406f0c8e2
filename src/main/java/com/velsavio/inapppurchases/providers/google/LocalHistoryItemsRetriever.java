/*
 * The products that this device has seen bought, kept in the app's preferences.
 */
package com.velsavio.inapppurchases.providers.google;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalHistoryItemsRetriever {

    private static final String PREFERENCES_NAME = "com.velsavio.inapppurchases.history";

    private final SharedPreferences _preferences;

    public LocalHistoryItemsRetriever(Context context) {
        _preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A product that was never stored, or was stored as false, reads as false.
     */
    public boolean isItemInHistory(String productId) {
        return _preferences.getBoolean(productId, false);
    }

    public void setItemInHistory(String productId, boolean inHistory) {
        // apply() updates the in-memory preferences at once, so isItemInHistory sees the new value
        // right away; the write to disk happens later.
        _preferences.edit().putBoolean(productId, inHistory).apply();
    }

    public boolean isHistoryEmpty() {
        // Entries stored as false do not count: one product set and then cleared leaves the
        // history empty.
        return !_preferences.getAll().containsValue(true);
    }
}
