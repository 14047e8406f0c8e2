/*
 * Touch handler for a back control: a press tints the view cyan, and a release tints it gray, then
 * steps back through the activity's l history or, when l cannot go back, finishes the activity.
 */
package com.inmobi.ads.rendering;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class InMobiAdActivityBackListener implements View.OnTouchListener
{
    final InMobiAdActivity activity;

    InMobiAdActivityBackListener(InMobiAdActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onTouch(View view, MotionEvent event)
    {
        if (event.getAction() == 1)
        {
            view.setBackgroundColor(Color.GRAY);
            // Navigate back in the web view history, or close the activity when there is none
            if (activity.l.canGoBack())
                activity.l.goBack();
            else
            {
                InMobiAdActivity.access$29600(activity);
                activity.finish();
            }
        } else
        if (event.getAction() == 0)
        {
            view.setBackgroundColor(Color.CYAN);
        }
        // Returning true consumes every event, including the press, so that the release keeps
        // coming to this listener.
        return true;
    }
}
