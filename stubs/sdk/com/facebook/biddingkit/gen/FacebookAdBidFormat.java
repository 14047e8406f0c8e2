/*
 * Stand-in for BiddingKit's Audience Network ad formats (see BiddingKit).
 */
package com.facebook.biddingkit.gen;

public enum FacebookAdBidFormat {INTERSTITIAL, REWARDED_VIDEO}
