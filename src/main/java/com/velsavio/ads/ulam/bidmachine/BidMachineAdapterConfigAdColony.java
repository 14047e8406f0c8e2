/*
 * Builds an AdColonyConfig for BidMachine from an SDK key and optional zone ids, then registers
 * itself so BidMachineBidderAdapter can read the config back through getNetworkConfig.
 */
package com.velsavio.ads.ulam.bidmachine;

import com.velsavio.ads.ulam.BidMachineBidderAdapter;

import io.bidmachine.AdsFormat;
import io.bidmachine.NetworkConfig;
import io.bidmachine.ads.networks.adcolony.AdColonyConfig;

public class BidMachineAdapterConfigAdColony implements IBidMachineConfigurationAdapter
{
    private AdColonyConfig adColonyConfig;

    @Override
    public void initialize(String sdkKey, String interstitialZoneId, String rewardedZoneId)
    {
        adColonyConfig = new AdColonyConfig(sdkKey);
        // An empty zone id adds no mediation config for that format, while a null id throws here.
        if (!interstitialZoneId.isEmpty()) {
            adColonyConfig.withMediationConfig(AdsFormat.InterstitialVideo, interstitialZoneId);
        }
        if (!rewardedZoneId.isEmpty()) {
            adColonyConfig.withMediationConfig(AdsFormat.RewardedVideo, rewardedZoneId);
        }
        BidMachineBidderAdapter.addAdapterConfig(this);
    }

    @Override
    public NetworkConfig getNetworkConfig() { return adColonyConfig; }
}
