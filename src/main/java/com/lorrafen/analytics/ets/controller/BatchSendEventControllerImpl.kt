/*
 * Runs repeated batch uploads of stored analytics events while the app is in the foreground and
 * every precondition holds. The init block combines config, ETS consent, the adjust ID, session
 * state, connectivity and server availability, and calls startIteration whenever they all allow
 * it. Each iteration waits for the first of three triggers: a move to the background, a timer, or
 * the event count reaching the threshold. It then calls triggerBatchSend and, based on the
 * returned code, either starts the next iteration at once or waits for the readiness stream to
 * emit again. isInProgress and the SerialDisposable ensure at most one iteration is active, and
 * stop cancels it.
 */
package com.lorrafen.analytics.ets.controller

import com.lorrafen.analytics.AnalyticsService
import com.lorrafen.analytics.ets.config.EtsConfigManager
import com.lorrafen.analytics.ets.domain.BatchSendEventRepository
import com.lorrafen.analytics.ets.utils.SchedulersProvider
import com.lorrafen.analytics.ets.web.EtsConnectionStateManager
import com.lorrafen.consent2.ConsentModulesApi
import com.lorrafen.identification.IdentificationApi
import com.lorrafen.lifecycle.session.SessionState
import com.lorrafen.lifecycle.session.SessionTracker
import com.lorrafen.log.BaseLog
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.SerialDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function6
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.rx2.asObservable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.Level

internal class BatchSendEventControllerImpl(
    private val configManager: EtsConfigManager,
    consentApi: ConsentModulesApi,
    private val batchSendEventRepository: BatchSendEventRepository,
    private val sessionTracker: SessionTracker,
    private val connectionStateManager: EtsConnectionStateManager,
    identificationApi: IdentificationApi,
    private val logger: BaseLog,
    private val schedulersProvider: SchedulersProvider,
) : BatchSendEventController {

    /**
     * Holds the single active iteration; setting a new disposable disposes the previous one, and
     * setting null cancels the current one.
     */
    private val subscription = SerialDisposable()
    /**
     * Starts as true, so no iteration can begin until the session stream reports a state other
     * than 102 or 104.
     */
    private val isInBackground = AtomicBoolean(true)
    /**
     * Claimed when an iteration starts; cleared when its result arrives or when stop runs, so a
     * later call can start again.
     */
    private val isInProgress = AtomicBoolean(false)

    init {
        //Stop controller when disabled
        val hasConsent = consentApi.analyticsPrivacyObservable
            .map { privacy ->
                privacy.consentMap[AnalyticsService.ETS] == true
            }

        // Emits only after both sources have emitted, then again on every change; any false value
        // cancels the running iteration. The subscription is kept for the controller's whole
        // lifetime.
        Observable.combineLatest(
            configManager.asConfigEnabledObservable(),
            hasConsent,
            BiFunction<Boolean, Boolean, Boolean> { isEnabled, hasConsent -> isEnabled && hasConsent }
        )
            .doOnNext { enabled -> if (!enabled) stop() }
            .subscribe()

        //Start controller when ready
        val adjustIdReceived = identificationApi
            .adjustId
            .doOnNext { id ->
                logger.log(Level.INFO) { "[BATCH] Adjust ID received: \"$id\"" }
            }
        // Every session state updates isInBackground, but only STARTED and MERGED reach the readiness
        // combine. Other states change the flag without re-evaluating readiness.
        val isActive = sessionTracker
            .asSessionStateFlow()
            .asObservable()
            .doOnNext { state ->
                val isActiveEvent =
                    state != SessionState.STOPPED && state != SessionState.MAY_STOP
                logger.log(Level.INFO) { "[BATCH] Session active state changed, isActive: $isActiveEvent" }
                isInBackground.set(!isActiveEvent)
            }
            .filter { state -> state == SessionState.STARTED || state == SessionState.MERGED }
            .doOnNext { state ->
                logger.log(Level.INFO) { "[BATCH] New session state received: ${SessionState.toString(state)}" }
            }
        val configEnabled = configManager
            .asConfigEnabledObservable()
            .doOnNext { configEnabled ->
                logger.log(Level.INFO) { "[BATCH] Config state change received, isEnabled: $configEnabled" }
            }
        val consentReceived = hasConsent
            .doOnNext { hasConsent ->
                logger.log(Level.INFO) { "[BATCH] Consent state change received, hasConsent: $hasConsent" }
            }
        val connectionAvailable = connectionStateManager
            .asConnectivityObservable()
            .doOnNext { isAvailable ->
                logger.log(Level.INFO) { "[BATCH] Connection state change received, isAvailable: $isAvailable" }
            }
        val serverAvailable = connectionStateManager
            .asServerAvailabilityObservable()
            .doOnNext { isAvailable ->
                logger.log(Level.INFO) { "[BATCH] Server availability change received, isAvailable: $isAvailable" }
            }
        // combineLatest waits until all six sources have emitted once, so nothing starts before an
        // adjust ID arrives. After that, each emission from any source re-checks readiness; the ID
        // and state values themselves are ignored.
        Observable.combineLatest(
            adjustIdReceived,
            isActive,
            configEnabled,
            consentReceived,
            connectionAvailable,
            serverAvailable,
            Function6<String, Int, Boolean, Boolean, Boolean, Boolean, Boolean> { _, _, isEnabled, hasConsent, isConnectionAvailable, serverAvailable ->
                isEnabled && hasConsent && isConnectionAvailable && serverAvailable
            }
        )
            .doOnNext { isReady ->
                if (isReady && !isInBackground.get()) {
                    // Repeated ready emissions are harmless because startIteration returns early
                    // while an iteration is in progress.
                    startIteration()
                } else {
                    logger.log(Level.INFO) { "[BATCH] Skip iteration: isReady=$isReady" }
                }
            }
            .subscribe()
    }

    /**
     * Clearing the flag before dropping the subscription lets the next ready emission start a
     * fresh iteration.
     */
    private fun stop() {
        logger.log(Level.INFO) { "[BATCH] Stopping" }
        isInProgress.set(false)
        subscription.set(null)
    }

    private fun startIteration() {
        // getAndSet checks and claims the flag in one atomic step, so two concurrent callers
        // cannot both start an iteration.
        if (isInProgress.getAndSet(true)) {
            logger.log(Level.INFO) { "[BATCH] Already started, skipped" }
            return
        } else {
            logger.log(Level.INFO) { "[BATCH] Starting" }
        }
        subscription.set(
            observeTriggers()
                .observeOn(schedulersProvider.sendBatchScheduler)
                .flatMap {
                    // Runs on the send scheduler because of the observeOn above; the threshold is
                    // read from config anew on every iteration.
                    Single.fromCallable {
                        batchSendEventRepository.triggerBatchSend(
                            configManager.config.batchThresholdCount
                        )
                    }
                }
                .onErrorReturn { error ->
                    logger.log(Level.SEVERE, { "[BATCH] Error on batch send, error ${error.message}, waiting" }, error)
                    -1
                }
                .doOnSuccess { result ->
                    isInProgress.set(false)
                    // The flag is already cleared here, so the recursive startIteration calls
                    // below can claim it. Codes with no branch, including -1 from onErrorReturn,
                    // leave the controller idle until the readiness stream emits again.
                    when (result) {
                        0 -> {
                            logger.log(Level.INFO) { "[BATCH] Batch sent successfully, start next iteration" }
                            startIteration()
                        }
                        // Continues only in the foreground; in the background the controller idles
                        // until a readiness emission.
                        5 -> {
                            logger.log(Level.INFO) { "[BATCH] Batch send is skipped, no more events to send" }
                            if (!isInBackground.get()) {
                                startIteration()
                            }
                        }
                        2 -> {
                            logger.log(Level.INFO) { "[BATCH] Batch send is skipped, connection not available" }
                        }
                        4 -> {
                            // Retries at once only if the connection manager already reports the
                            // server as available; otherwise it waits for the server-availability
                            // stream to emit.
                            if (connectionStateManager.isServerAvailable) {
                                logger.log(Level.INFO) { "[BATCH] Error on batch send, server error, but server already available, start next iteration" }
                                startIteration()
                            } else {
                                logger.log(Level.INFO) { "[BATCH] Error on batch send, server error, waiting" }
                            }
                        }
                        1 -> {
                            logger.log(Level.SEVERE) { "[BATCH] Batch send is skipped, AdId is missing, waiting" }
                        }
                        6 -> {
                            logger.log(Level.WARNING) { "[BATCH] Batch send is skipped, disabled" }
                        }
                    }
                }
                .subscribe()
        )
    }

    /**
     * Combine all triggers for next iteration
     */
    private fun observeTriggers(): Single<Unit> {
        // amb subscribes to all three triggers, takes the first to emit and disposes the rest, so
        // each iteration builds a fresh timer and fresh observers.
        return Single
            .amb(
                listOf(
                    observeIsInBackground(),
                    observeBatchTimer(),
                    observeEventsCountLimit(),
                )
            )
    }

    /**
     * Trigger when service in background
     */
    private fun observeIsInBackground(): Single<Unit> {
        // When already in the background the trigger fires immediately. Together with the restart
        // after code 0, this sends batches back to back until a code stops the loop.
        return if (isInBackground.get()) {
            Single
                .just(Unit)
                .doOnSuccess {
                    logger.log(Level.INFO) { "[BATCH] Immediate background trigger" }
                }

        } else {
            // Waits for the first MAY_STOP seen after the iteration starts, then delays one
            // second before firing.
            sessionTracker
                .asSessionStateFlow()
                .filter { state -> state == SessionState.MAY_STOP }
                .asObservable()
                .firstOrError()
                .doOnSuccess {
                    logger.log(Level.CONFIG) { "[BATCH] Background trigger received, delaying" }
                }
                .delay(1, TimeUnit.SECONDS, schedulersProvider.delayBackgroundTriggerScheduler)
                .doOnSuccess {
                    logger.log(Level.INFO) { "[BATCH] Background trigger" }
                }
                .map { Unit }
        }
    }

    /**
     * Batch timer trigger
     */
    private fun observeBatchTimer(): Single<Unit> {
        // Measured from the iteration's start; for example, with a threshold of 30, the send fires
        // 30 seconds after startIteration unless another trigger wins first.
        return Single
            .timer(
                configManager.config.batchTimeThresholdSeconds,
                TimeUnit.SECONDS,
                schedulersProvider.timerTriggerScheduler
            )
            .doOnSuccess {
                logger.log(Level.INFO) { "[BATCH] Timer trigger" }
            }
            .map { Unit }
    }

    /**
     * Trigger when events count reaches the batch threshold
     */
    private fun observeEventsCountLimit(): Single<Unit> {
        // Fires on the first count at or above the threshold; for example, with a threshold of 50,
        // a count of 50 triggers the send and 49 does not.
        return batchSendEventRepository
            .observeEventCount()
            .filter { count ->
                count >= configManager.config.batchThresholdCount
            }
            .firstOrError()
            .doOnSuccess { count ->
                logger.log(Level.INFO) { "[BATCH] Event Count trigger, count: $count" }
            }
            .map { Unit }
    }
}
