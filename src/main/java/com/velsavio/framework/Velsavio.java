/*
 * The engine's Java core as the bridges reach it: the current game activity, the queues of the
 * game's Main thread and of the UI thread, and the activity listeners.
 */
package com.velsavio.framework;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class Velsavio {

    private static VelsavioAndroidActivity activity;
    private static Handler mainThread;
    private static Handler uiThread;

    private Velsavio() {
    }

    static synchronized void setActivity(VelsavioAndroidActivity current) {
        activity = current;
    }

    public static synchronized Activity getActivity() {
        return activity;
    }

    /**
     * Runs the task on the thread of the given context, after the tasks queued before it.
     */
    public static void queueEvent(ThreadingContext context, Runnable task) {
        handler(context).post(task);
    }

    /**
     * Adds a listener to the current game activity.
     */
    public static synchronized void addListener(AbstractActivityListener listener) {
        activity.addListener(listener);
    }

    private static synchronized Handler handler(ThreadingContext context) {
        if (context == ThreadingContext.AndroidUi) {
            if (uiThread == null) {
                uiThread = new Handler(Looper.getMainLooper());
            }
            return uiThread;
        }
        if (mainThread == null) {
            HandlerThread thread = new HandlerThread("Main");
            thread.start();
            mainThread = new Handler(thread.getLooper());
        }
        return mainThread;
    }
}
