/*
 * Bridges one SDK InterstitialAd to native code, and every forwarded event carries the wrapper's
 * integer id so native code can tell instances apart. The constructor builds the ad with a
 * listener that translates each SDK callback into a matching external call. loadAd and showAd only
 * delegate to the ad. Neither returns a result, so outcomes reach native code through the listener
 * alone.
 */
package com.velsavio.ulamcppwrapper

import android.util.Log
import com.velsavio.ulamandroidsdk.InterstitialAd
import com.velsavio.ulamandroidsdk.mediation.ImpressionData

class InterstitialAdWrapper(val id: Int) {
    private val interstitialAd: InterstitialAd

    init {
        Log.d("ULAM", "Created interstitial with ID: $id")
        // The this@InterstitialAdWrapper qualifier targets the wrapper's external functions, since
        // the bare names inside this object would call the listener's own same-named overrides.
        interstitialAd = InterstitialAd(object : InterstitialAd.InterstitialListener {
            override fun onAdLoaded(ad: InterstitialAd) {
                this@InterstitialAdWrapper.onAdLoaded(id)
            }

            override fun onAdLoadFailed(ad: InterstitialAd, error: Error) {
                Log.d("ULAM", "Failed to load ad for ID: $id")
                // A null error message becomes an empty string because the external parameter is a
                // non-null String.
                this@InterstitialAdWrapper.onAdLoadFailed(id, error.message ?: "")
            }

            override fun onAdShown(ad: InterstitialAd) {
                this@InterstitialAdWrapper.onAdShown(id)
            }

            override fun onAdShowFailed(ad: InterstitialAd, error: Error) {
                this@InterstitialAdWrapper.onAdShowFailed(id, error.message ?: "")
            }

            override fun onAdDismissed(ad: InterstitialAd) {
                this@InterstitialAdWrapper.onAdDismissed(id)
            }

            override fun onAdClicked(ad: InterstitialAd) {
                this@InterstitialAdWrapper.onAdClicked(id)
            }

            override fun onAdImpressionRegistered(network: String, impressionData: ImpressionData) {
                // ImpressionData is flattened into a Double and Strings so native code needs no
                // Kotlin object, and a null placementName is sent as an empty string.
                this@InterstitialAdWrapper.onAdImpressionRegistered(
                    id,
                    network,
                    impressionData.revenue,
                    impressionData.currency,
                    impressionData.precision,
                    impressionData.placementId,
                    impressionData.placementName ?: ""
                )
            }
        })
    }

    /**
     * Implemented natively via JNI, so each call raises UnsatisfiedLinkError if no native
     * implementation has been registered.
     */
    external fun onAdLoaded(id: Int)
    external fun onAdLoadFailed(id: Int, errorMessage: String)
    external fun onAdShown(id: Int)
    external fun onAdShowFailed(id: Int, errorMessage: String)
    external fun onAdDismissed(id: Int)
    external fun onAdClicked(id: Int)
    external fun onAdImpressionRegistered(
        id: Int,
        network: String,
        revenue: Double,
        currency: String,
        precision: String,
        placementId: String,
        placementName: String
    )

    /**
     * Returns nothing, so native code learns the outcome only from onAdLoaded or onAdLoadFailed.
     */
    fun loadAd() {
        Log.d("ULAM", "Trying to load ad for ID: $id")
        interstitialAd.loadAd()
    }

    fun showAd() {
        interstitialAd.showAd()
    }
}
