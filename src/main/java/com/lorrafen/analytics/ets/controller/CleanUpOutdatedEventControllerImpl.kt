/*
 * Passes a cutoff of now minus the configured event lifetime to the repository's deletion whenever
 * a session starts or a configuration is emitted. Both triggers are merged into one flow launched
 * in EtsScope.default at construction, so cleanup begins as soon as the controller exists. Each
 * run reads the current config snapshot, skips when disabled, computes the cutoff and hands the
 * deletion to an RxJava Single on the io scheduler, logging the deleted count or the error.
 */
package com.lorrafen.analytics.ets.controller

import com.lorrafen.analytics.ets.config.EtsConfigManager
import com.lorrafen.analytics.ets.coroutines.EtsScope
import com.lorrafen.analytics.ets.domain.CleanUpOutdatedEventRepository
import com.lorrafen.lifecycle.session.SessionState
import com.lorrafen.lifecycle.session.SessionTracker
import com.lorrafen.log.BaseLog
import com.lorrafen.utils.CalendarProvider

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit
import java.util.logging.Level

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach

internal class CleanUpOutdatedEventControllerImpl(
    private val configManager: EtsConfigManager,
    sessionTracker: SessionTracker,
    private val cleanUpOutdatedEventRepository: CleanUpOutdatedEventRepository,
    private val calendarProvider: CalendarProvider,
    private val logger: BaseLog
) : CleanUpOutdatedEventController {

    init {
        // With the BehaviorSubject-backed manager, the config flow replays its current value, so a
        // run fires right after construction even before any session starts.
        merge(
            sessionTracker.asSessionStateFlow()
                .filter { it == SessionState.STARTED }
                .onEach {
                    if (logger.isEnabled) {
                        logger.logger.log(Level.INFO, "[CLEAN] New started session received")
                    }
                },
            configManager.asConfigFlow()
                .onEach {
                    if (logger.isEnabled) {
                        logger.logger.log(Level.INFO, "[CLEAN] New config received")
                    }
                }
        )
            .onEach { cleanUp() }
            .launchIn(EtsScope.default)
    }

    private fun cleanUp() {
        val isEnabled = configManager.config.isEnabled
        if (!isEnabled) {
            if (logger.isEnabled) {
                logger.logger.log(Level.INFO, "[CLEAN] Clean up outdated events skipped: config is disabled")
            }
            return
        }
        if (logger.isEnabled) {
            logger.logger.log(Level.INFO, "[CLEAN] Start clean up outdated events")
        }
        // A 20-day lifetime subtracts 1,728,000,000 ms from now, so with now at 2,000,000,000 the
        // cutoff is 272,000,000.
        val threshold =
            calendarProvider.nowTimestamp() - TimeUnit.DAYS.toMillis(configManager.config.eventLifetimeDays.toLong())
        Single.fromCallable { cleanUpOutdatedEventRepository.deleteOutdatedEvents(threshold) }
            .doOnSuccess {
                if (logger.isEnabled) {
                    logger.logger.log(Level.INFO, "[CLEAN] Outdated events clean up finished, deleted: $it")
                }
            }
            .doOnError {
                if (logger.isEnabled) {
                    logger.logger.log(Level.SEVERE, "[CLEAN] Outdated events clean up error: ${it.message}")
                }
            }
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }
}
