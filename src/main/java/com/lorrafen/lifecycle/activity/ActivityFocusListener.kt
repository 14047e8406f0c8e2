/*
 * Watches window focus for one activity by adding a listener to its root view's ViewTreeObserver
 * on construction, and passes only actual focus changes to the callback. The activity is held
 * weakly. release removes the listener and then clears the reference.
 */
package com.lorrafen.lifecycle.activity

import android.app.Activity
import android.view.ViewTreeObserver

import java.lang.ref.WeakReference

class ActivityFocusListener(
    activity: Activity,
    private val onFocusChanged: (Boolean) -> Unit
) {

    private val activityReference = WeakReference(activity)

    /**
     * Null until the first event, so the first focus report always reaches the callback.
     */
    private var currentFocusState: Boolean? = null

    private val focusChangeListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
        if (currentFocusState != hasFocus) {
            currentFocusState = hasFocus
            onFocusChanged(hasFocus)
        }
    }

    init {
        attach()
    }

    private fun attach() {
        activityReference.get()?.let {
            getViewTreeObserver(it)?.addOnWindowFocusChangeListener(focusChangeListener)
        }
    }

    private fun detach() {
        activityReference.get()?.let {
            getViewTreeObserver(it)?.removeOnWindowFocusChangeListener(focusChangeListener)
        }
    }

    fun release() {
        detach()
        // Cleared only after detach, because detach needs the activity to reach its observer;
        // after this, attach and detach do nothing.
        activityReference.clear()
    }

    private fun getViewTreeObserver(activity: Activity): ViewTreeObserver? =
        activity.window.decorView.rootView.viewTreeObserver
}
