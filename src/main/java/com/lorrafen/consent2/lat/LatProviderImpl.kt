/*
 * Keeps the limit-ad-tracking flag in a stored preference and mirrors it into a StateFlow that
 * also reports whether it still holds the stored value from before the first refresh. On
 * construction it refreshes once on ConsentScope.default, then again each time the application
 * tracker emits 101. Each refresh asks identification for current ad info. Success writes the
 * value to both the preference and the flow, while failure only clears the initial-value flag. An
 * AtomicBoolean lets only one refresh run at a time.
 */
package com.lorrafen.consent2.lat

import com.lorrafen.consent2.coroutines.ConsentScope
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.identification.IdentificationApi
import com.lorrafen.lifecycle.app.ApplicationState
import com.lorrafen.lifecycle.app.ApplicationTracker
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.Level
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class LatProviderImpl(
    applicationTracker: ApplicationTracker,
    settings: LatSettings,
    private val identification: IdentificationApi
) : LatProvider {

    // Guards against concurrent refreshes
    private val isRefreshInProgress = AtomicBoolean(false)

    // Sync with preferences
    private val isLatEnabledPreference = settings.isLatEnabled

    override fun isLatEnabled(): Boolean = isLatEnabledPreference.get()

    private fun setLatEnabled(value: Boolean) {
        isLatEnabledPreference.set(value)
    }

    // Reactive access
    private val isLatEnabledObservable = isLatEnabledPreference
        .asObservable()
        .distinctUntilChanged()

    override fun isLatEnabledObservable(): Observable<Boolean> = isLatEnabledObservable

    // Async with StateFlow
    private val _latState: MutableStateFlow<LatState> by lazy { MutableStateFlow(LatState(isLatEnabled(), isInitialValue = true)) }
    override val latState: StateFlow<LatState> = _latState

    // Refresh right away and again on each application foreground event
    init {
        ConsentScope.default.launch {
            refresh()

            applicationTracker.asFlow(false)
                .filter { it == ApplicationState.FOREGROUND }
                .onEach {
                    refresh()
                }
                .collect()
        }
    }

    // Refresh
    internal fun refresh() {
        // Checking and claiming the guard is one atomic step, so a call made while a request is
        // pending returns at once and is not queued.
        if (isRefreshInProgress.compareAndSet(false, true).not()) {
            if (ConsentLog.isEnabled) ConsentLog.logger.log(Level.FINE, "[LatProvider] Refresh already in progress, skipped")
            return
        }

        if (ConsentLog.isEnabled) ConsentLog.logger.log(Level.FINE, "[LatProvider] refresh started")

        identification.adInfoActual
            .map { it.isLimitAdTrackingEnabled }
            .subscribeBy(
                onError = { e ->
                    if (ConsentLog.isEnabled) ConsentLog.logger.log(Level.WARNING, "[LatProvider] Error on LAT refresh: ${e.message}")

                    ConsentScope.default.launch {
                        // After an error the last known isEnable is kept and only isInitialValue
                        // drops to false.
                        _latState.emit(_latState.value.copy(isInitialValue = false))
                    }

                    isRefreshInProgress.set(false)
                },
                onSuccess = { isEnabled ->
                    if (ConsentLog.isEnabled) ConsentLog.logger.log(Level.CONFIG, "[LatProvider] LAT updated, isEnabled=$isEnabled")

                    ConsentScope.default.launch {
                        _latState.emit(_latState.value.copy(isEnable = isEnabled, isInitialValue = false))
                    }

                    setLatEnabled(isEnabled)
                    isRefreshInProgress.set(false)
                }
            )
    }

}
