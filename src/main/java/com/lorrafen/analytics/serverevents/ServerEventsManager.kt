/*
 * Waits for consent, then for the advertising-ID lookup to finish, then reacts to each session
 * signal by taking the latest server-events config. If that config is enabled, it fetches
 * server-side events and passes each one to the analytics consumer. Configs arrive through
 * setConfig into a shared flow that replays one value. A session that starts before any config has
 * been set waits until one arrives, and later sessions reuse the most recent config. Load failures
 * are logged and treated as an empty list.
 */
package com.lorrafen.analytics.serverevents

import android.content.Context
import com.lorrafen.analytics.AnalyticsEventConsumer
import com.lorrafen.analytics.coroutines.AnalyticsScope
import com.lorrafen.analytics.log.AnalyticsLog
import com.lorrafen.analytics.serverevents.config.ServerEventsConfig
import com.lorrafen.analytics.serverevents.web.ServerEventsRequestManager
import com.lorrafen.consent2.ConsentApi
import com.lorrafen.identification.IdentificationApi
import com.lorrafen.lifecycle.session.SessionTracker
import com.lorrafen.log.BaseLog
import com.lorrafen.web.ConnectionManager
import io.reactivex.schedulers.Schedulers
import java.util.logging.Level
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await

// Logs at FINE level; the message is only built when analytics logging is enabled.
private inline fun logFine(message: () -> String) {
    val log: BaseLog = AnalyticsLog
    if (log.isEnabled) {
        log.logger.log(Level.FINE, message())
    }
}

internal class ServerEventsManager(
    context: Context,
    connectionManager: ConnectionManager,
    consent: ConsentApi,
    private val sessionTracker: SessionTracker,
    private val identification: IdentificationApi,
    private val analytics: AnalyticsEventConsumer,
    private val requestManager: ServerEventsRequestManager = ServerEventsRequestManager(context, connectionManager),
) {

    /**
     * Replay of one lets each per-session take(1) get the newest config at once, or wait until the
     * first one is emitted.
     */
    private val configSharedFlow = MutableSharedFlow<ServerEventsConfig>(replay = 1)

    init {
        // The whole pipeline is started only from this consent completion callback.
        consent.consentFlowCompletable
            .subscribe { start() }
    }

    private fun start() {
        AnalyticsScope.default.launch {
            // Only completion matters here; the advertising ID value itself is discarded.
            identification.googleAdId
                .ignoreElement()
                .doOnComplete { logFine { "[ServerEvents] identification loading completed" } }
                .await()

            // Only true values pass, so each true signal triggers one config lookup and at most
            // one load.
            sessionTracker.asSimpleFlow()
                .filter { it }
                .onEach { logFine { "[ServerEvents] New session started, waiting for config" } }
                .flatMapMerge { configSharedFlow.take(1) }
                .onEach { config -> logFine { "[ServerEvents] Config is received, isEnabled: ${config.isEnabled}" } }
                .filter { it.isEnabled }
                .onEach {
                    logFine { "[ServerEvents] start loading server side events" }

                    // This subscription is fire-and-forget on the computation scheduler, so
                    // collecting later session signals never waits for a load to finish.
                    requestManager.loadServerEvents()
                        .doOnError { e -> logFine { "[ServerEvents] loading server side events failed: ${e.message}" } }
                        .onErrorReturn { emptyList() }
                        .doOnSuccess { events ->
                            logFine { "[ServerEvents] events received (count: ${events.size}, start sending" }
                            // Events are forwarded one by one in the order the list returns them.
                            events.forEach { analytics.onEvent(it) }
                        }
                        .subscribeOn(Schedulers.computation())
                        .subscribe()
                }
                .collect()
        }
    }

    suspend fun setConfig(config: ServerEventsConfig) {
        // Replaces the replayed value, so sessions that start after this call use this config.
        configSharedFlow.emit(config)
    }
}
