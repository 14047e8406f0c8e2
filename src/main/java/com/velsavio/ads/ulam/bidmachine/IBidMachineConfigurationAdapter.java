/*
 * Contract for per-network BidMachine configs: initialize builds the config, and getNetworkConfig
 * returns it.
 */
package com.velsavio.ads.ulam.bidmachine;

import io.bidmachine.NetworkConfig;

public interface IBidMachineConfigurationAdapter
{
    public void initialize(String sdkKey, String interstitialZoneId, String rewardedZoneId);
    public NetworkConfig getNetworkConfig();
}
