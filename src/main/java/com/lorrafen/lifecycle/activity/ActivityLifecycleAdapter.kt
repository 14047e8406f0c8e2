/*
 * Base for activity lifecycle listeners: every callback is empty, so subclasses override only the
 * ones they need. register adds the listener to the Application behind the given context.
 */
package com.lorrafen.lifecycle.activity

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

open class ActivityLifecycleAdapter : Application.ActivityLifecycleCallbacks {

    /**
     * Starts receiving the callbacks of every activity of the application.
     */
    open fun register(context: Context) {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
