/*
 * Turns the fragment lifecycle callbacks of one activity's fragment manager into a hot stream of
 * (state code, fragment) pairs. register attaches the adapter. Each callback maps its lifecycle
 * step to a numeric code and passes it to registerEvent, which may log it and then pushes it into
 * the shared subject that asObservable exposes. unregister detaches the callbacks and completes
 * the subject, so an instance is single-use and never emits after completion.
 */
package com.lorrafen.lifecycle.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.lorrafen.extensions.isActivityDead
import com.lorrafen.lifecycle.log.LifecycleLog
import com.lorrafen.log.BaseLog
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.logging.Level

class FragmentLifecycleAdapter :
    FragmentManager.FragmentLifecycleCallbacks() {

    /**
     * Shared by every callback. As a PublishSubject it keeps no history, so a subscriber only
     * receives events emitted after it subscribes, and onNext calls made after onComplete are
     * ignored.
     */
    private val fragmentStateSubject = PublishSubject.create<Pair<Int, Fragment>>()

    /**
     * Called when a fragment is first attached to its context.
     * {@link #onFragmentCreated(FragmentManager, Fragment, Bundle)} will be called
     * after this.
     */
    override fun onFragmentAttached(fm: FragmentManager, fragment: Fragment, context: Context) {
        registerEvent(fragment, 101)
    }

    /**
     * Called when a fragment is added to its activity.
     * {@link #onFragmentViewCreated(FragmentManager, Fragment, View, Bundle)}
     * will be called after this.
     */
    override fun onFragmentCreated(fm: FragmentManager, fragment: Fragment, savedInstanceState: Bundle?) {
        registerEvent(fragment, 102)
    }

    /**
     * Called when the {@link Fragment#onViewCreated(View, Bundle)} method has returned.
     */
    override fun onFragmentViewCreated(fm: FragmentManager, fragment: Fragment, v: View, savedInstanceState: Bundle?) {
        registerEvent(fragment, 103)
    }

    /**
     * Called when a fragment is started.
     */
    override fun onFragmentStarted(fm: FragmentManager, fragment: Fragment) {
        registerEvent(fragment, 104)
    }


    /**
     * Called when a fragment is resumed.
     */
    override fun onFragmentResumed(fm: FragmentManager, fragment: Fragment) {
        registerEvent(fragment, 105)
    }

    /**
     * Called when a fragment is no longer resumed.
     */
    override fun onFragmentPaused(fm: FragmentManager, fragment: Fragment) {
        registerEvent(fragment, 201)
    }

    /**
     * Called when a fragment is no longer started.
     */
    override fun onFragmentStopped(fm: FragmentManager, fragment: Fragment) {
        registerEvent(fragment, 202)
    }


    /**
     * Called after the {@link Fragment#onDestroyView} method is called.
     */
    override fun onFragmentViewDestroyed(fm: FragmentManager, fragment: Fragment) {
        registerEvent(fragment, 203)
    }

    /**
     * Called after the {@link Fragment#onDestroy} method has been called.
     */
    override fun onFragmentDestroyed(fm: FragmentManager, fragment: Fragment) {
        registerEvent(fragment, 204)
    }

    override fun onFragmentDetached(fm: FragmentManager, fragment: Fragment) {
        registerEvent(fragment, 205)
    }

    /**
     * The code is mapped to a readable name only when INFO logging is allowed, so that string work
     * is skipped otherwise. The event reaches subscribers whether or not it was logged. For
     * example, onFragmentStopped passes 202, which logs "[Fragment] Stopped : <class name>" and
     * emits (202, fragment).
     */
    private fun registerEvent(fragment: Fragment, state: Int) {
        if (LifecycleLog.isLoggable(Level.INFO)) {
            // 1xx codes: attach through resume, 2xx codes: pause through detach
            val stateName = when (state) {
                101 -> "Attached"
                102 -> "Created"
                103 -> "ViewCreated"
                104 -> "Started"
                105 -> "Resumed"
                201 -> "Paused"
                202 -> "Stopped"
                203 -> "ViewDestroyed"
                204 -> "Destroyed"
                205 -> "Detached"
                else -> "NotImplemented"
            }
            val log: BaseLog = LifecycleLog
            // Logging needs both the INFO level check above and the logger being enabled.
            if (log.isEnabled) {
                log.logger.log(Level.INFO, "[Fragment] $stateName : ${fragment.javaClass.simpleName}")
            }
        }

        fragmentStateSubject.onNext(state to fragment)
    }

    fun register(activity: FragmentActivity) {
        val fragmentManager = activity.supportFragmentManager
        // If the activity or its fragment manager is already gone, no callbacks will ever arrive,
        // so the stream is completed at once instead of being left open.
        if (activity.isActivityDead() || fragmentManager.isDestroyed) {
            fragmentStateSubject.onComplete()
        } else {
            // Passing true also reports events of child fragments nested inside other fragments,
            // not only top-level ones.
            fragmentManager.registerFragmentLifecycleCallbacks(this, true)
        }
    }

    fun unregister(activity: FragmentActivity) {
        // A completed subject means either the early exit in register or an earlier unregister. In
        // both cases there is nothing to detach, and completing again is skipped.
        if (fragmentStateSubject.hasComplete()) {
            return
        }

        val fragmentManager = activity.supportFragmentManager
        fragmentManager.unregisterFragmentLifecycleCallbacks(this)
        fragmentStateSubject.onComplete()
    }

    fun asObservable(): Observable<Pair<Int, Fragment>> = fragmentStateSubject
}
