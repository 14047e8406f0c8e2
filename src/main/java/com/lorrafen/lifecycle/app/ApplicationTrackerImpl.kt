/*
 * Derives the app's foreground or background state from activity lifecycle events and holds it in
 * a StateFlow. The init block subscribes to ActivityTracker as soon as the object is built. Each
 * qualifying event goes through updateState, which logs and writes only real changes, while
 * readers poll applicationState or collect asFlow.
 */
package com.lorrafen.lifecycle.app

import android.app.Application
import android.content.Context
import com.lorrafen.ModulesApi
import com.lorrafen.lifecycle.activity.ActivityState
import com.lorrafen.lifecycle.activity.ActivityTracker
import com.lorrafen.lifecycle.coroutine.LifecycleScope
import com.lorrafen.lifecycle.log.LifecycleLog
import com.lorrafen.log.BaseLog
import java.util.logging.Level
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@ModulesApi
class ApplicationTrackerImpl(
    context: Context,
    activityTracker: ActivityTracker
) : ApplicationTracker {

    override val application = context.applicationContext as Application

    /**
     * Starts as BACKGROUND until the first activity start is handled; StateFlow also ignores
     * writes equal to its current value.
     */
    private val _applicationStateFlow = MutableStateFlow(ApplicationState.BACKGROUND)

    @ApplicationState
    override val applicationState: Int
        get() = _applicationStateFlow.value

    override val isInForeground: Boolean
        get() = applicationState == ApplicationState.FOREGROUND

    init {
        // Events during an activity configuration change are skipped, so a rotation's stop and
        // start never flip the state.
        activityTracker.asFlow()
            .filter { !activityTracker.isChangingConfiguration() }
            .onEach { (state, _) ->
                // Activity states of ActivityTracker: foreground with one
                // started activity, background once none is left
                when (state) {
                    // The count is read when the event is handled, so only the change from zero to
                    // one started activity switches to FOREGROUND.
                    ActivityState.STARTED -> if (activityTracker.startedActivityCount == 1) {
                        updateState(ApplicationState.FOREGROUND)
                    }
                    ActivityState.STOPPED -> if (activityTracker.startedActivityCount == 0) {
                        updateState(ApplicationState.BACKGROUND)
                    }
                }
            }
            .launchIn(LifecycleScope.default)
    }

    private fun updateState(@ApplicationState newState: Int) {
        if (newState != _applicationStateFlow.value) {
            val log: BaseLog = LifecycleLog
            if (log.isEnabled) {
                log.logger.log(Level.INFO, "[Application] " + ApplicationState.toString(newState))
            }
            _applicationStateFlow.value = newState
        }
    }

    override fun asFlow(respectToForegroundStatus: Boolean): Flow<Int> =
        if (respectToForegroundStatus) {
            // isInForeground is read when asFlow is called. In the foreground, 1 xor 1 = 0 keeps
            // the replayed FOREGROUND. In the background, 1 xor 0 = 1 drops the replayed
            // BACKGROUND.
            _applicationStateFlow.asStateFlow().drop(1 xor (if (isInForeground) 1 else 0))
        } else {
            _applicationStateFlow.asStateFlow().drop(1)
        }

}
