/*
 * Builds a per-activity stream of fragment lifecycle events whose lifetime is tied to the activity
 * tracker. A fresh adapter is registered on the activity. A coroutine watching the tracker's flow
 * then unregisters it, which completes the stream, once that activity reports DESTROYED.
 */
package com.lorrafen.lifecycle.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lorrafen.ModulesApi
import com.lorrafen.extensions.isActivityDead
import com.lorrafen.lifecycle.activity.ActivityState
import com.lorrafen.lifecycle.activity.ActivityTracker
import com.lorrafen.lifecycle.coroutine.LifecycleScope
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.plus

/**
 * General class for tracking fragment lifecycle inside an [FragmentActivity]
 */
@ModulesApi
internal class FragmentTrackerImpl(
    private val activityTracker: ActivityTracker
) : FragmentTracker {

    /**
     * Returns [Observable] of fragment lifecycle events for selected [activity].
     * Tracking stops once the activity tracker reports DESTROYED for the target activity.
     *
     * @return [Observable] of [Pair] where first is a state and second is a fragment in given state.
     * States are 101..105 (attached, created, view created, started, resumed)
     * and 201..205 (paused, stopped, view destroyed, destroyed, detached).
     */
    override fun asObservable(activity: FragmentActivity): Observable<Pair<Int, Fragment>> {
        val adapter = FragmentLifecycleAdapter()
        adapter.register(activity)
        if (activity.isActivityDead()) {
            return adapter.asObservable()
        }

        // The filter matches by identity, so only this activity instance ends tracking. take(1)
        // finishes the flow on the first match, and onCompletion then unregisters; it also runs if
        // the launched coroutine is cancelled.
        activityTracker.asFlow()
            .filter { (state, targetActivity) ->
                state == ActivityState.DESTROYED && targetActivity === activity
            }
            .take(1)
            .onCompletion {
                adapter.unregister(activity)
            }
            .launchIn(LifecycleScope.default + Dispatchers.Main)

        return adapter.asObservable()
    }
}
