/*
 * Helpers for banners. prepLayout maps a position code to gravity on a RelativeLayout, creating
 * the layout from the current activity when none is given. getScreenDensity returns the display
 * density scale, falling back to 1.0 with a warning when there is no activity.
 */
package com.velsavio.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.velsavio.framework.Velsavio;

public class BannerUtils {

    private static final String TAG = "BannerUtils";
    private static final String ERROR_FETCHING_SCREEN_DENSITY = "getScreenDensity: Activity was null, so using default screen density.";
    /**
     * Held as a dpi figure, not as a scale factor; it is divided down before it is returned.
     */
    private static final float DEFAULT_DENSITY_VALUE = 160.0f;

    public static RelativeLayout prepLayout(int bannerPosition, RelativeLayout rl) {
        if (rl == null) {
            // A layout is only built when the caller passes null; otherwise the caller's layout is
            // reused, and either one is returned after its gravity is set.
            rl = new RelativeLayout(Velsavio.getActivity());
        }

        // Codes outside 0-6 match no case, so gravity stays 0 and setGravity receives no placement
        // flags from this method.
        int gravity = 0;

        // Banner positions: 0-2 top row, 3 center, 4-6 bottom row (left, center, right)
        switch (bannerPosition) {
            case 0:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 1:
                gravity = Gravity.TOP | Gravity.CENTER;
                break;
            case 2:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 3:
                gravity = Gravity.CENTER;
                break;
            case 4:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 5:
                gravity = Gravity.BOTTOM | Gravity.CENTER;
                break;
            case 6:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }
        rl.setGravity(gravity);

        return rl;
    }

    public static float getScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();

        // Fetch Android activity
        Activity activity = Velsavio.getActivity();
        if (activity != null) {
            // Fills metrics from the default display. density is a scale where 1.0 means 160 dpi,
            // so a 320 dpi screen gives 2.0.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.density;
        }
        else {
            // The fallback 160 is a dpi figure, so it is converted to the matching
            // 1.0 scale to fit the normal return range.
            Log.w(TAG, ERROR_FETCHING_SCREEN_DENSITY);
            return DEFAULT_DENSITY_VALUE / DisplayMetrics.DENSITY_DEFAULT;
        }
    }
}
