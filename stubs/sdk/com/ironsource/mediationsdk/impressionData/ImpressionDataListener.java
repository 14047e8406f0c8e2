/*
 * Stand-in for the ironSource SDK's impression data listener (mediationsdk; see IronSource).
 */
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
