/*
 * Stand-in for the ironSource SDK's banner view (mediationsdk; see IronSource): the view a banner
 * is shown in, created by IronSource.createBanner and loaded by IronSource.loadBanner. A tap on a
 * loaded banner is reported to its listener as a click.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private BannerListener bannerListener;
    private String placementName;
    private boolean loaded;
    private boolean destroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loaded && bannerListener != null) {
                    bannerListener.onBannerAdClicked();
                }
            }
        });
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    BannerListener getBannerListener() {
        return bannerListener;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }

    public ISBannerSize getSize() {
        return size;
    }

    void setLoaded() {
        loaded = true;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    void destroy() {
        destroyed = true;
        loaded = false;
        bannerListener = null;
    }
}
