/*
 * Stand-in for the BidMachine SDK's network config (see BidMachine): a network that takes part in
 * the auctions, with its id for each ad format.
 */
package io.bidmachine;

import java.util.EnumMap;
import java.util.Map;

public abstract class NetworkConfig {
    private final String networkName;
    private final String appId;
    private final Map<AdsFormat, String> mediationConfigs = new EnumMap<>(AdsFormat.class);

    protected NetworkConfig(String networkName, String appId) {
        this.networkName = networkName;
        this.appId = appId;
    }

    public NetworkConfig withMediationConfig(AdsFormat format, String id) {
        mediationConfigs.put(format, id);
        return this;
    }

    @Override
    public String toString() {
        return networkName + " " + appId + " " + mediationConfigs;
    }
}
