/*
 * Tracks every activity through the Android lifecycle callbacks, keeping each one in a map keyed
 * by its hash code together with its latest state, plus started and resumed counters and an
 * on-screen flag. Every callback and focus change goes through registerEvent, which first cancels
 * any pending delayed state; applyState then stores the state and emits the (state, activity) pair
 * on a shared flow. Losing window focus while resumed schedules BLOCKED after a delay, and
 * regaining focus before then cancels it. Regaining focus while blocked is reported as RESUMED.
 * Lookups and the flows read the same map.
 */
package com.lorrafen.lifecycle.activity

import android.app.Activity
import android.os.Bundle
import android.util.SparseArray
import com.lorrafen.ModulesApi
import com.lorrafen.lifecycle.coroutine.LifecycleScope
import com.lorrafen.lifecycle.log.LifecycleLog
import com.lorrafen.lifecycle.utils.LinkedMap
import com.lorrafen.log.BaseLog
import java.util.logging.Level
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

@ModulesApi
internal class ActivityTrackerImpl :
    ActivityLifecycleAdapter(),
    ActivityTracker {
    /**
     * Started and resumed counters are clamped at zero in the stop and pause callbacks, so
     * unmatched callbacks cannot push them below zero.
     */
    override var startedActivityCount: Int = 0
        private set

    override var resumedActivityCount: Int = 0
        private set

    private var isActivityOnScreen: Boolean = false

    private var isChangingConfiguration: Boolean = false

    /**
     * Holds at most one pending delayed BLOCKED state, and any new event or focus change cancels
     * it.
     */
    private var postponedJob: Job? = null

    /**
     * State flow for listening to any state changes.
     */
    private val activityStateFlow =
        MutableSharedFlow<Pair<Int, Activity>>(
            replay = 0,
            extraBufferCapacity = 128,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

    /**
     * A state is stored only for activities present here, which means from creation until
     * destruction.
     */
    private val activityRef = LinkedMap<Int, StatefulActivity>()
    private val lifecycleScope: CoroutineScope = LifecycleScope.default
    private val activityFocusListeners = SparseArray<ActivityFocusListener>()

    override val activityCount: Int get() = activityRef.size()

    override val foregroundActivity: Activity? get() = findActivity(activityRef)

    override val resumedActivity: Activity? get() = findActivity(activityRef, ActivityState.RESUMED)

    override val blockedActivity: Activity? get() = findActivity(activityRef, ActivityState.BLOCKED)

    override fun isActivityOnScreen(): Boolean = isActivityOnScreen

    override fun isChangingConfiguration(): Boolean = isChangingConfiguration

    @Synchronized
    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
    ) {
        // The entry is added before the CREATED event so that applyState can record the state on
        // it.
        activityRef[activity.hashCode()] = StatefulActivity(activity)
        registerEvent(activity, ActivityState.CREATED)
    }

    @Synchronized
    override fun onActivityStarted(activity: Activity) {
        startedActivityCount = startedActivityCount + 1

        if (startedActivityCount == 1) {
            if (!isChangingConfiguration()) {
                // A restart after a configuration change doesn't count as coming on screen
                isActivityOnScreen = true
            }
        }

        registerEvent(activity, ActivityState.STARTED)
        // Cleared after use so only the first start following a configuration-change stop is
        // skipped.
        isChangingConfiguration = false
    }

    @Synchronized
    override fun onActivityResumed(activity: Activity) {
        resumedActivityCount = resumedActivityCount + 1
        registerEvent(activity, ActivityState.RESUMED)
        // The focus listener exists only between resume and pause, so BLOCKED can only arise for a
        // resumed activity.
        attachActivityFocusListener(activity)
    }

    @Synchronized
    override fun onActivityPaused(activity: Activity) {
        resumedActivityCount = resumedActivityCount - 1

        // Never let the counter go negative
        if (resumedActivityCount < 0) {
            resumedActivityCount = 0
        }

        registerEvent(activity, ActivityState.PAUSED)
        detachActivityFocusListener(activity)
    }

    @Synchronized
    override fun onActivityStopped(activity: Activity) {
        startedActivityCount = startedActivityCount - 1

        // Never let the counter go negative
        if (startedActivityCount < 0) {
            startedActivityCount = 0
        }

        // Read before the zero check. Rotating the only activity drops the count from 1 to 0 with
        // the flag true, so isActivityOnScreen stays true. The restart raises the count from 0 to
        // 1 with the flag still set, so the flag is left unchanged there too.
        isChangingConfiguration = activity.isChangingConfigurations
        if (startedActivityCount == 0) {
            if (!isChangingConfiguration()) {
                // A stop caused by a configuration change doesn't count as leaving the screen
                isActivityOnScreen = false
            }
        }

        registerEvent(activity, ActivityState.STOPPED)
    }

    @Synchronized
    override fun onActivityDestroyed(activity: Activity) {
        activityRef.remove(activity.hashCode())
        registerEvent(activity, ActivityState.DESTROYED)
    }

    private fun cancelPostponedJob() {
        postponedJob?.cancel()
        postponedJob = null
    }

    /**
     *  Applies [state] after [time] ms unless another event cancels it first.
     */
    private fun postponeEvent(
        activity: Activity,
        state: Int,
        time: Long = 1000,
    ) {
        // A new postponement always replaces the previous one, so only one delayed state can be
        // pending at a time.
        cancelPostponedJob()
        postponedJob =
            lifecycleScope.launch {
                delay(time)
                applyState(activity, state)
            }
    }

    private fun registerEvent(
        activity: Activity,
        state: Int,
    ) {
        // Any event cancels a pending BLOCKED. For example, a pause within the default 1000 ms
        // means BLOCKED is never applied after the activity has paused.
        cancelPostponedJob()

        when (state) {
            ActivityState.BLOCKED -> postponeEvent(activity, state)
            // UNBLOCKED is never stored or emitted itself. Listeners and the map see RESUMED
            // instead.
            ActivityState.UNBLOCKED -> applyState(activity, ActivityState.RESUMED)
            else -> applyState(activity, state)
        }
    }

    private fun applyState(
        activity: Activity,
        state: Int,
    ) {
        val log: BaseLog = LifecycleLog
        val level = Level.INFO
        if (log.isEnabled) {
            log.logger.log(level, "[Activity] ${ActivityState.toString(state)} : ${activity.javaClass.simpleName}")
        }
        // Activities not in the map still have their event emitted, but no state is stored.
        activityRef[activity.hashCode()]?.state = state

        // tryEmit does not suspend. With replay 0, an event emitted while there are no subscribers
        // is lost. With slow subscribers, the oldest of 128 buffered events are dropped.
        activityStateFlow.tryEmit(state to activity)
    }

    private fun createActivityFocusListener(activity: Activity): ActivityFocusListener =
        ActivityFocusListener(activity) { windowFocused ->
            cancelPostponedJob()
            // Focus changes for activities without a stored state are ignored.
            val state = activityRef[activity.hashCode()]?.state ?: return@ActivityFocusListener

            when (windowFocused) {
                true -> {
                    if (state == ActivityState.BLOCKED) {
                        registerEvent(activity, ActivityState.UNBLOCKED)
                    }
                }
                false -> {
                    if (state == ActivityState.RESUMED) {
                        registerEvent(activity, ActivityState.BLOCKED)
                    }
                }
            }
        }

    private fun attachActivityFocusListener(activity: Activity) {
        // Releasing any listener already held under this hash first keeps a repeated resume from
        // leaving two listeners.
        detachActivityFocusListener(activity)
        activityFocusListeners.put(activity.hashCode(), createActivityFocusListener(activity))
    }

    private fun detachActivityFocusListener(activity: Activity) {
        val key = activity.hashCode()
        activityFocusListeners[key]?.let { listener ->
            listener.release()
            activityFocusListeners.remove(key)
        }
    }

    @Synchronized
    private fun findActivity(
        array: LinkedMap<Int, StatefulActivity>,
        vararg state: Int,
        predicate: ((Activity) -> Boolean)? = null,
    ): Activity? {
        // Scans from the last index down, so the entry at the highest index that matches wins.
        // Entries with a null context are skipped. An empty state list matches any state, and a
        // null predicate matches any activity because null != false.
        for (i in (array.size() - 1) downTo 0) {
            val key = array.keyAt(i)
            val value = array.valueAt(i)
            val activity = value.context
            if (activity != null && (state.isEmpty() || state.contains(value.state))) {
                if (predicate?.invoke(activity) != false) {
                    return activity
                }
            }
        }
        return null
    }

    /**
     * Allows you to subscribe on every Activity's state change using [Flow].
     */
    override fun asFlow(): Flow<Pair<Int, Activity>> = activityStateFlow.asSharedFlow()

    /**
     * onStart emits the current resumed activity at once. The last filter drops a RESUMED event if
     * its activity is no longer the one resumedActivity returns when the event is processed.
     */
    override fun asResumedActivityFlow(): Flow<Activity> = asFlow()
        .filter { (state) -> state == ActivityState.RESUMED }
        .map { (_, activity) -> activity }
        .onStart { resumedActivity?.let { emit(it) } }
        .filter { resumedActivity == it }

    /**
     * Unlike the resumed flow, this has no final recheck, so every matching event is passed
     * through after the initial current match.
     */
    override fun asActivityInStateFlow(vararg states: Int): Flow<Activity> = asFlow()
        .filter { (s) -> s in states }
        .map { (_, activity) -> activity }
        .onStart { getActivityInState(states)?.let { emit(it) } }

    /**
     * Passing no states returns the activity found at the highest index, whatever its state.
     */
    override fun getActivityInState(
        states: IntArray,
        filter: ((Activity) -> Boolean)?,
    ): Activity? = findActivity(activityRef, *states, predicate = filter)
}
