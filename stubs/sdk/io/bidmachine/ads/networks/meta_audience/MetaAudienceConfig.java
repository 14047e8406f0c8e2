/*
 * Stand-in for the BidMachine SDK's Meta Audience Network config (see BidMachine and NetworkConfig).
 */
package io.bidmachine.ads.networks.meta_audience;

import io.bidmachine.NetworkConfig;

public class MetaAudienceConfig extends NetworkConfig {
    public MetaAudienceConfig(String appId) {
        super("meta_audience", appId);
    }
}
