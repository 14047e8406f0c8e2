/*
 * Touch handler for a close control: a press tints the view cyan, and a release tints it gray,
 * calls InMobiAdActivity.access$29600 and finishes the activity.
 */
package com.inmobi.ads.rendering;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class InMobiAdActivityCloseListener implements View.OnTouchListener
{
    final InMobiAdActivity activity;

    InMobiAdActivityCloseListener(InMobiAdActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onTouch(View view, MotionEvent event)
    {
        // Action 1 is MotionEvent.ACTION_UP and 0 is ACTION_DOWN, so moves and cancels change
        // nothing.
        if (event.getAction() == 1)
        {
            view.setBackgroundColor(Color.GRAY);
            InMobiAdActivity.access$29600(activity);
            activity.finish();
        } else
        if (event.getAction() == 0)
        {
            view.setBackgroundColor(Color.CYAN);
        }
        return true;
    }
}
