/*
 * Static entry points look up an ad by unique id, treat it as a banner, and show, hide or destroy
 * it. Each returns false when no ad is found, and showing returns the management wrapper's own
 * result.
 */
package com.velsavio.ads.mads

import com.velsavio.madsandroidsdk.base.AMediationAdBanner
import kotlin.jvm.JvmStatic

object MAdsAdsBannerWrapper {

    @JvmStatic
    fun showBanner(uniqueId: String, position: Int, width: Float, height: Float): Boolean {
        return (MAdsAdsManagementWrapper.getAd(uniqueId) as AMediationAdBanner?)?.let {
            // An unrecognised position id leaves the banner's current position unchanged, but the
            // size is still applied.
            MAdsWrapperUtils.BannerPosition.getBannerPositionById(position)?.let { bannerPosition ->
                it.bannerPosition = bannerPosition
            }
            it.setBannerSize(width, height)
            MAdsAdsManagementWrapper.showAd(uniqueId, null)
        } ?: false
    }

    @JvmStatic
    fun hideBanner(uniqueId: String): Boolean {
        return (MAdsAdsManagementWrapper.getAd(uniqueId) as AMediationAdBanner?)?.let {
            it.hideBanner()
            true
        } ?: false
    }

    @JvmStatic
    fun removeBanner(uniqueId: String): Boolean {
        return (MAdsAdsManagementWrapper.getAd(uniqueId) as AMediationAdBanner?)?.let {
            it.destroyAd()
            true
        } ?: false
    }

}
