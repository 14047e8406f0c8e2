/*
 * Builds a MetaAudienceConfig for BidMachine from an SDK key and optional zone ids, then registers
 * itself with BidMachineBidderAdapter, which reads the config through getNetworkConfig.
 */
package com.velsavio.ads.ulam.bidmachine;

import com.velsavio.ads.ulam.BidMachineBidderAdapter;

import io.bidmachine.AdsFormat;
import io.bidmachine.NetworkConfig;
import io.bidmachine.ads.networks.meta_audience.MetaAudienceConfig;

public class BidMachineAdapterConfigFacebook implements IBidMachineConfigurationAdapter
{
    private MetaAudienceConfig metaAudienceConfig;

    @Override
    public void initialize(String sdkKey, String interstitialZoneId, String rewardedZoneId)
    {
        metaAudienceConfig = new MetaAudienceConfig(sdkKey);
        // Empty zone ids are skipped, so a format without an id gets no mediation config.
        if (!interstitialZoneId.isEmpty()) {
            metaAudienceConfig.withMediationConfig(AdsFormat.InterstitialVideo, interstitialZoneId);
        }
        if (!rewardedZoneId.isEmpty()) {
            metaAudienceConfig.withMediationConfig(AdsFormat.RewardedVideo, rewardedZoneId);
        }
        BidMachineBidderAdapter.addAdapterConfig(this);
    }

    /**
     * Returns null until initialize has run, since the field is set only there.
     */
    @Override
    public NetworkConfig getNetworkConfig() { return metaAudienceConfig; }
}
