/*
 * Declares the activity tracking contract. After register with a context, it emits (state,
 * activity) events as a Flow and finds activities in given ActivityState codes. It also exposes
 * the foreground, resumed and blocked activity, along with counts of resumed, started and all
 * tracked activities.
 */
package com.lorrafen.lifecycle.activity

import android.app.Activity
import android.content.Context

import com.lorrafen.PublicApi

import kotlinx.coroutines.flow.Flow

/**
 * Tracks activity lifecycle.
 */
@PublicApi
interface ActivityTracker {

    /**
     * Lifecycle calls this once during its construction, passing the context from LifecycleDi.
     */
    fun register(context: Context)

    /**
     * @return [Flow] which emits (state, activity) values on new activity's lifecycle event.
     */
    fun asFlow(): Flow<Pair<Int, Activity>>

    /**
     * states holds ActivityState codes, and the optional filter narrows the matches further; the
     * result is null when nothing matches.
     */
    fun getActivityInState(states: IntArray, filter: ((Activity) -> Boolean)? = null): Activity?

    fun asActivityInStateFlow(vararg states: Int): Flow<Activity>

    /**
     * @return true if any activity is on screen
     */
    fun isActivityOnScreen(): Boolean

    /**
     * @return true if any configuration changing happening, like Rotation or Multi-Window resize changing
     */
    fun isChangingConfiguration(): Boolean

    /**
     * @return foreground activity
     */
    val foregroundActivity: Activity?

    /**
     * @return resumed activity
     */
    val resumedActivity: Activity?

    /**
     * @return Flow that emits new resumed activity
     */
    fun asResumedActivityFlow(): Flow<Activity>

    /**
     * @return activity with [ActivityState.BLOCKED] state.
     * Blocked activity is an activity that blocks activity flow with another activity.
     */
    val blockedActivity: Activity?

    /**
     * @return current visible + resumed activities count
     */
    val resumedActivityCount: Int

    /**
     * @return current visible activities count.
     */
    val startedActivityCount: Int

    /**
     * @return current valid activities count.
     */
    val activityCount: Int
}
