/*
 * The game activity. Its content is the main layout, in which the engine's views and the input
 * bar are placed; it hands its lifecycle on to the activity listeners.
 */
package com.velsavio.framework;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hosts the game in a RelativeLayout created in onCreate and forwards start, resume, pause and
 * destroy to the listeners, in the order they were added. It registers itself with Velsavio on
 * create and on resume, and unregisters on destroy only while it is still the current activity.
 */
public class VelsavioAndroidActivity extends Activity {

    /**
     * Copy-on-write, so a listener added during a dispatch is not called in that pass, and one
     * added twice is called twice.
     */
    private final List<AbstractActivityListener> listeners = new CopyOnWriteArrayList<>();
    private RelativeLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainLayout = new RelativeLayout(this);
        setContentView(mainLayout);
        Velsavio.setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (AbstractActivityListener listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume so that, when there are several instances, the one resumed most
        // recently is the one Velsavio hands out.
        Velsavio.setActivity(this);
        for (AbstractActivityListener listener : listeners) {
            listener.onResume();
        }
    }

    @Override
    protected void onPause() {
        for (AbstractActivityListener listener : listeners) {
            listener.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (AbstractActivityListener listener : listeners) {
            listener.onDestroy();
        }
        // Skipped when a newer instance has already registered, so destroying an old activity does
        // not clear the current one.
        if (Velsavio.getActivity() == this) {
            Velsavio.setActivity(null);
        }
        super.onDestroy();
    }

    public RelativeLayout getMainLayout() {
        return mainLayout;
    }

    public void queueEvent(ThreadingContext context, Runnable task) {
        Velsavio.queueEvent(context, task);
    }

    public void addListener(AbstractActivityListener listener) {
        listeners.add(listener);
    }
}
