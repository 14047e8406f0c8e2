/*
 * Keeps one IronSource banner at a time and places it on screen inside a RelativeLayout added over
 * the activity's content. load destroys any earlier banner, then creates a new one for the
 * placement and starts loading it. show sizes and scales the banner, attaches it to the layout and
 * attaches the layout to the activity; hideBanner detaches only the banner, while removeBanner
 * also destroys it. View work is queued to the Android UI thread, and SDK banner events plus the
 * wrapper's own show and dismiss events go to native methods with the network reported as UNKNOWN.
 */
package com.velsavio.ads.ironsource;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.velsavio.ads.BannerUtils;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class IronSourceBannersWrapper {
    private static final String TAG = "IronSourceBannersWrapper";
    private static final String LOAD_ERROR = "Failed to load banner because it was not created.";
    private static final String LOAD_FAIL_ERROR = "Failed to load banner. Error report not available because there was no banner created.";
    private static final String SHOW_ERROR = "Failed to show banner because it was not created.";
    private static final String CLICK_ERROR = "Failed to report click because there was no banner created.";
    private static final String REMOVE_ERROR = "No banner to remove for the given ad unit ID.";
    private static final String UNKNOWN_NETWORK = "UNKNOWN";
    /**
     * Set by hideBanner to tell the next show that the layout is still attached to the activity,
     * so only the banner has to be re-added; load and removeBanner reset it.
     */
    private boolean isHidden = false;
    /**
     * The single current banner, replaced by load and cleared by removeBanner on the UI thread.
     */
    private IronSourceBannerLayout bannerAd;
    /**
     * Holder layout, created or repositioned by BannerUtils.prepLayout in show and kept across
     * banners.
     */
    private RelativeLayout s_Layout;
    /**
     * Created on the UI thread by init and handed to each new banner in load, so init's queued
     * task has to run before load's for banners to get a listener.
     */
    private IronSourceBannersWrapperListener s_ironSourceListener = null;

    /**
     * Forwards SDK events for the current banner to native code under its placement name; events
     * that arrive while no banner exists are only logged.
     */
    private class IronSourceBannersWrapperListener implements BannerListener {
        @Override
        public void onBannerAdLoaded() {
            if (bannerAd == null) {
                Log.d(TAG, LOAD_ERROR);
                return;
            }

            onBannerLoaded(bannerAd.getPlacementName(), UNKNOWN_NETWORK);
        }

        @Override
        public void onBannerAdLoadFailed(IronSourceError error) {
            if (bannerAd == null) {
                Log.d(TAG, LOAD_FAIL_ERROR);
                return;
            }

            onBannerLoadFailed(bannerAd.getPlacementName(), UNKNOWN_NETWORK, error.toString());
        }

        @Override
        public void onBannerAdClicked() {
            if (bannerAd == null) {
                Log.d(TAG, CLICK_ERROR);
                return;
            }
            
            onBannerClicked(bannerAd.getPlacementName(), UNKNOWN_NETWORK);
        }

        @Override
        public void onBannerAdScreenPresented() {
            // not used
        }

        @Override
        public void onBannerAdScreenDismissed() {
            // not used
        }

        @Override
        public void onBannerAdLeftApplication() {
            // not used
        }
    }

    /**
     * Scale read from each freshly created banner, so show can undo the fit scale of an earlier
     * show before computing a new one.
     */
    private float originalScaleX;
    private float originalScaleY;

    /**
     * Always returns true; the listener itself is created later on the UI thread.
     */
    public boolean init() {
        if (s_ironSourceListener == null) {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                public void run() {
                    s_ironSourceListener = new IronSourceBannersWrapperListener();
                }
            });
        }

        return true;
    }

    public void load(final String adUnitId) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                // A previous banner is detached from its parent, the holder layout is detached
                // from the activity and the SDK banner is destroyed before a new one is made.
                if (bannerAd != null) {
                    ViewGroup parent = (ViewGroup)bannerAd.getParent();

                    if (parent != null) {
                        parent.removeView(bannerAd);
                    }

                    safeRemoveLayoutFromActivity();

                    IronSource.destroyBanner(bannerAd);
                }

                bannerAd = IronSource.createBanner(Velsavio.getActivity(), ISBannerSize.BANNER);
                bannerAd.setBannerListener(s_ironSourceListener);
                bannerAd.setPlacementName(adUnitId);

                originalScaleX = bannerAd.getScaleX();
                originalScaleY = bannerAd.getScaleY();

                // A new banner starts out visible, so hide state left from the old one is dropped
                // and the next show re-adds the layout to the activity.
                if (isHidden) {
                    isHidden = false;
                }

                // adUnitId serves both as placement name and as load placement; hideBanner and
                // removeBanner match against that name.
                IronSource.loadBanner(bannerAd, adUnitId);
            }
        });
    }

    public void show(final int adPosition, final float width, final float height) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                if (bannerAd == null) {
                    Log.d(TAG, SHOW_ERROR);
                    return;
                }

                // Reset first so the fit scale below is computed from the unscaled banner.
                bannerAd.setScaleX(originalScaleX);
                bannerAd.setScaleY(originalScaleY);

                // The banner size is in dp; multiplying by screen density gives the pixel size
                // used for the layout params.
                int bannerHeight = bannerAd.getSize().getHeight();
                int bannerWidth = bannerAd.getSize().getWidth();
                float density = BannerUtils.getScreenDensity();
                float scaledWidth = bannerWidth * density;
                float scaledHeight = bannerHeight * density;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)scaledWidth, (int)scaledHeight);
                bannerAd.setLayoutParams(params);

                // With both a target width and height, the banner is scaled uniformly by the
                // smaller ratio so it fits both. Example: a 320x50 banner at density 2 is 640x100
                // px; a 960x120 target gives ratios 1.5 and 1.2, so 1.2 is used. A zero in either
                // dimension keeps the original scale.
                if (width != 0.0f && height != 0.0f) {
                    float wScale = width / scaledWidth;
                    float hScale = height / scaledHeight;
                    float scale = (wScale > hScale) ? hScale : wScale;

                    bannerAd.setScaleX(scale);
                    bannerAd.setScaleY(scale);
                }

                // prepLayout receives the current layout, which is null before the first show.
                s_Layout = BannerUtils.prepLayout(adPosition, s_Layout);

                // The removal runs now, so the banner has no parent when the addView below runs.
                if ((s_Layout.indexOfChild(bannerAd)) != -1 && s_Layout.getVisibility() == View.VISIBLE) {
                    final ViewGroup parent = (ViewGroup) bannerAd.getParent();
                    if (parent != null) {
                        parent.removeView(bannerAd);
                    }
                }

                s_Layout.addView(bannerAd);

                // After hideBanner the layout never left the activity, so clearing the flag is
                // enough; otherwise the layout is detached from any parent and added over the
                // activity content at full size.
                if (isHidden) {
                    isHidden = false;
                } else {
                    try {
                        if ((s_Layout.getParent()) != null) {
                            safeRemoveLayoutFromActivity();
                        }

                        Velsavio.getActivity().addContentView(s_Layout, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    } catch (IllegalStateException e) {
                        // addContentView throws IllegalStateException when the layout still has a
                        // parent; the error is logged and the layout is still made visible below.
                        Log.e(TAG, "Tried to add a banner to view, but s_Layout already has a parent");
                    }
                }

                s_Layout.setVisibility(View.VISIBLE);
            }
        });

        // The shown event is sent from the calling thread right after queueing, for whichever
        // banner is current at that moment, before the queued layout work has run.
        final IronSourceBannerLayout shownBanner = bannerAd;
        if (shownBanner != null) {
            onBannerShown(shownBanner.getPlacementName(), UNKNOWN_NETWORK);
        }
    }

    /**
     * Returns true only when the current banner matches adUnitId and has a parent; the flag is set
     * at once while the detaching is queued to the UI thread.
     */
    public boolean hideBanner(String adUnitId) {
        final IronSourceBannerLayout hiddenBanner = bannerAd;
        if (hiddenBanner != null && hiddenBanner.getPlacementName().equals(adUnitId)) {
            final ViewGroup parent = (ViewGroup) hiddenBanner.getParent();
            if (parent != null) {
                isHidden = true;

                Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                    public void run() {
                        parent.removeView(hiddenBanner);
                    }
                });

                return true;
            }
        }

        return false;
    }

    /**
     * Sends the dismissed event from the calling thread and returns true for a matching banner;
     * view removal and destruction follow on the UI thread.
     */
    public boolean removeBanner(String adUnitId) {
        final IronSourceBannerLayout removedBanner = bannerAd;
        if (removedBanner != null && removedBanner.getPlacementName().equals(adUnitId)) {
            onBannerDismissed(removedBanner.getPlacementName(), UNKNOWN_NETWORK);

            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                public void run() {
                    final ViewGroup parent = (ViewGroup) removedBanner.getParent();
                    if (parent != null) {
                        parent.removeView(removedBanner);
                    }

                    // The banner is destroyed and cleared on the UI thread, after any earlier
                    // queued load or show work; a banner already replaced by load is left alone.
                    if (bannerAd == removedBanner) {
                        IronSource.destroyBanner(removedBanner);
                        bannerAd = null;
                        isHidden = false;
                    }
                }
            });
            return true;
        }

        Log.d(TAG, REMOVE_ERROR);
        return false;
    }

    /**
     * Detaches the holder layout from the activity's view tree when it has a parent; does nothing
     * before the first show.
     */
    private void safeRemoveLayoutFromActivity() {
        if (s_Layout != null) {
            final ViewGroup layoutParent = (ViewGroup) s_Layout.getParent();

            if (layoutParent != null) {
                layoutParent.removeView(s_Layout);
            }
        }
    }

    /**
     * Native callbacks; each receives the placement name and the constant UNKNOWN network.
     */
    private native void onBannerLoaded(String placementName, String network);
    private native void onBannerLoadFailed(String placementName, String network, String errorMessage);
    private native void onBannerShown(String placementName, String network);
    private native void onBannerClicked(String placementName, String network);
    private native void onBannerDismissed(String placementName, String network);
}
