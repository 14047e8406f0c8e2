/*
 * Stand-in for the BidMachine SDK's AdColony network config (see BidMachine and NetworkConfig).
 */
package io.bidmachine.ads.networks.adcolony;

import io.bidmachine.NetworkConfig;

public class AdColonyConfig extends NetworkConfig {
    public AdColonyConfig(String appId) {
        super("adcolony", appId);
    }
}
