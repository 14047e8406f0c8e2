/*
 * Stand-in for the Adjust purchase-verification SDK (com.adjust.sdk.purchase): its log levels,
 * with the Android log priority of each.
 */
package com.adjust.sdk.purchase;

import android.util.Log;

public enum ADJPLogLevel {
    VERBOSE(Log.VERBOSE),
    INFO(Log.INFO);

    final int priority;

    ADJPLogLevel(int priority) {
        this.priority = priority;
    }
}
