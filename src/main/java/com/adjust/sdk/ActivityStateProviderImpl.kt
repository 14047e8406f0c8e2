/*
 * Reads the Adjust instance's activity state through reflection and hands it out wrapped in an
 * ActivityStateProxy. On construction it reads the private activityHandler field. If the handler's
 * state is already there, it is wrapped at once; otherwise the state is polled for until it
 * appears. Each getState call first invokes the handler's private updateActivityStateI with the
 * current time, then returns the current proxy. Until a handler state is found, callers get a
 * proxy over a fresh ActivityState.
 */
package com.adjust.sdk

import com.lorrafen.log.BaseLog
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import java.util.logging.Level

internal class ActivityStateProviderImpl(
    private val adjustInstance: AdjustInstance = Adjust.getDefaultInstance(),
    private val logger: BaseLog
) : ActivityStateProvider {

    private var activityHandler: ActivityHandler? = null
    /**
     * Placeholder proxy over a new ActivityState, used until the handler's own state is found; it
     * is replaced as a whole and never mutated here.
     */
    @Volatile
    private var state: ActivityStateProxy = ActivityStateProxy(ActivityState())

    /**
     * The handler lookup must run first so that subscribeForActivityUpdates can wrap an existing
     * state directly without starting the poll.
     */
    init {
        tryInitActivityHandler()
        subscribeForActivityUpdates()
    }

    override fun getState(): ActivityStateProxy {
        updateActivityState()
        if (logger.isEnabled) {
            logger.logger.log(Level.FINE, "Adjust activity state updated, time spent: ${state.timeSpentSeconds}")
        }
        return state
    }

    private fun tryInitActivityHandler() {
        // Once a handler is found, it is cached and reflection is skipped. If the field holds null
        // or a non-ActivityHandler value, the handler stays null and is looked up again on the
        // next call.
        if (activityHandler != null) return

        activityHandler = adjustInstance.javaClass.getDeclaredField("activityHandler")
            .apply { isAccessible = true }
            .get(adjustInstance) as? ActivityHandler
    }

    /**
     * The poll checks immediately (startWith 0) and then every 500 ms. firstOrError takes the
     * first tick whose handler has a state, which ends the interval; the assignment to state then
     * happens on the interval's scheduler thread.
     */
    private fun subscribeForActivityUpdates() {
        val activityState = activityHandler?.activityState
        if (activityState != null) {
            state = ActivityStateProxy(activityState)
            return
        }

        // Poll until the Adjust activity handler exposes its state
        Observable.interval(500, TimeUnit.MILLISECONDS)
            .startWith(0L)
            .doOnNext { tryInitActivityHandler() }
            .filter { activityHandler?.activityState != null }
            .map { activityHandler!!.activityState.let(::ActivityStateProxy) }
            .firstOrError()
            .subscribe(
                { state = it },
                { e ->
                    if (logger.isEnabled) {
                        // On error, state keeps the placeholder proxy; there is no retry.
                        logger.logger.log(Level.SEVERE, "Unable to get Adjust Activity State", e)
                    }
                }
            )
    }

    /**
     * Calls the handler's private updateActivityStateI(Long) with the current epoch milliseconds;
     * it does nothing while no handler has been found.
     */
    private fun updateActivityState() {
        tryInitActivityHandler()
        activityHandler?.let { handler ->
            handler.javaClass.getDeclaredMethod("updateActivityStateI", Long::class.java)
                .apply { isAccessible = true }
                .invoke(handler, System.currentTimeMillis())
        }
    }

}
