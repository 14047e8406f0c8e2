/*
 * Stand-in for the InMobi SDK's full-screen ad screen (see InMobiInterstitial, whose show opens
 * it): the ad's web view, empty as there is no ad server, under a close and a back control, whose
 * touch listeners are the project's own (src/main). Compiled with src/main, beside them (pom.xml).
 */
package com.inmobi.ads.rendering;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inmobi.ads.InMobiInterstitial;

public class InMobiAdActivity extends Activity {
    WebView l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView close = new TextView(this);
        close.setText("Close");
        close.setOnTouchListener(new InMobiAdActivityCloseListener(this));
        TextView back = new TextView(this);
        back.setText("Back");
        back.setOnTouchListener(new InMobiAdActivityBackListener(this));
        l = new WebView(this);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(close);
        screen.addView(back);
        screen.addView(l);
        setContentView(screen);
        if (savedInstanceState == null) {
            InMobiInterstitial.displayShown();
        }
    }

    /** The close step: the shown ad's dismissal goes to its listener. */
    static void access$29600(InMobiAdActivity activity) {
        InMobiInterstitial.dismissShown();
    }
}
