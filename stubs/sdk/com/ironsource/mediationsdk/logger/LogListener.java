/*
 * Stand-in for the ironSource SDK's log listener (mediationsdk; see IronSource).
 */
package com.ironsource.mediationsdk.logger;

public interface LogListener {
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int level);
}
