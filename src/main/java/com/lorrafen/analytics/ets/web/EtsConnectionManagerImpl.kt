/*
 * Gates outgoing event requests on network availability, a server-availability flag and the
 * presence of a web client, and forwards each request to that client. A subscription to the config
 * observable rebuilds the client whenever the enabled flag changes. Each rebuild also resets the
 * availability state. A failed send marks the server unavailable and starts a one-shot timer that
 * marks it available again when it fires. Each timer start doubles the next timeout until a
 * successful send resets the multiplier to 1. Availability lives in a BehaviorSubject seeded with
 * true, so the property and the observable always report the same value.
 */
package com.lorrafen.analytics.ets.web

import android.content.Context

import com.lorrafen.analytics.ets.config.EtsConfig
import com.lorrafen.analytics.ets.config.EtsConfigManager
import com.lorrafen.analytics.ets.domain.EtsProcessResult
import com.lorrafen.analytics.ets.log.EtsTrackerLog
import com.lorrafen.analytics.ets.web.ets.EtsWebClient
import com.lorrafen.log.BaseLog
import com.lorrafen.web.ConnectionManager

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.Level

internal class EtsConnectionManagerImpl(
    private val context: Context,
    private val appId: String,
    private val connectionManager: ConnectionManager,
    private val configManager: EtsConfigManager,
    private val logger: BaseLog
) : EtsConnectionManager {

    /**
     * Null while tracking is disabled, and replaced only from the config subscription in init.
     */
    private var webClient: WebClient? = null
    private val serverAvailabilitySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)
    private val serverAvailabilityTimerSubscription: SerialDisposable = SerialDisposable()
    private val retryMultiplier: AtomicInteger = AtomicInteger(1)

    /**
     * Last applied config, compared with each emission so that only a change in isEnabled rebuilds
     * the client.
     */
    private var config: EtsConfig = configManager.config

    init {
        configManager
                .asConfigObservable()
                .filter {
                    // Passes while webClient is null, including after a disabled config produced
                    // no client, or when isEnabled flips; other config changes are ignored here.
                    webClient == null || config.isEnabled != it.isEnabled
                }
                .doOnNext {
                    config = it
                    webClient = createClient(it)
                    // Clears any pending timer, marks the server available and resets the
                    // multiplier, so the new client starts without backoff.
                    resetServerAvailabilityTimer()
                }
                .subscribe()
    }

    /**
     * A null subject value compares unequal to true, so it reads as unavailable.
     */
    override var isServerAvailable: Boolean
        get() = serverAvailabilitySubject.value == true
        set(value) {
            serverAvailabilitySubject.onNext(value)
        }

    override val connectionType: String
        get() = connectionManager.connectionType

    /**
     * Returns null for a disabled config, which makes sendRequest return 6.
     */
    private fun createClient(config: EtsConfig): WebClient? {
        return when {
            config.isEnabled -> {
                if (EtsTrackerLog.isEnabled) {
                    EtsTrackerLog.logger.log(Level.INFO, "EtsWebClient created")
                }
                EtsWebClient(appId, connectionManager)
            }
            else -> null
        }
    }

    @EtsProcessResult
    override fun sendRequest(request: WebRequest): Int {
        if (!connectionManager.isNetworkAvailable()) {
            // No internet connection
            return 2
        }

        if (!isServerAvailable) {
            // Server is not available
            return 4
        }

        // No client when tracking is disabled
        val client = webClient ?: return 6
        // Only a client result of 0 counts as success; any other value is treated as a server
        // failure.
        return if (client.sendRequest(request) == 0) {
            // Reset retry multiplier on success
            retryMultiplier.set(1)
            0
        } else {
            // Mark server unavailable only if the client was not replaced meanwhile
            if (client === webClient) {
                isServerAvailable = false
                startServerAvailabilityTimer()
            }
            4
        }
    }

    override fun asConnectivityObservable(): Observable<Boolean> {
        return connectionManager.isNetworkAvailableObservable
    }

    override fun asServerAvailabilityObservable(): Observable<Boolean> {
        // Repeated writes of the same value, such as several failures in a row, emit only once.
        return serverAvailabilitySubject.distinctUntilChanged()
    }

    private fun startServerAvailabilityTimer() {
        // Returns while a timer is still pending, so repeated failures neither stack timers nor
        // double the multiplier again; a null or finished timer lets a new one start.
        if (serverAvailabilityTimerSubscription.get()?.isDisposed == false) return

        // Takes the old value and doubles the stored one, so successive starts use 1, 2, 4; with a
        // 30-second threshold the timeouts are 30, 60 and 120 seconds.
        val multiplier = retryMultiplier.getAndUpdateCompat { it * 2 }
        // Reads the threshold from configManager rather than the cached config field.
        val timeout = configManager.config.batchTimeThresholdSeconds * multiplier
        if (logger.isEnabled) {
            logger.logger.log(Level.INFO, "Start server availability timeout seconds: $timeout")
        }

        val disposable = Completable
                .timer(timeout.toLong(), TimeUnit.SECONDS)
                .doOnComplete {
                    if (logger.isEnabled) {
                        logger.logger.log(Level.INFO, "Server availability timer expired: available")
                    }
                    isServerAvailable = true
                }
                .subscribe()
        serverAvailabilityTimerSubscription.set(disposable)
    }

    private fun resetServerAvailabilityTimer() {
        if (logger.isEnabled) {
            logger.logger.log(Level.CONFIG, "Reset server availability timer")
        }
        // Disposes the pending timer so that it cannot later flip availability after the reset.
        serverAvailabilityTimerSubscription.set(null)
        isServerAvailable = true
        retryMultiplier.set(1)
    }

    // Atomically applies the update and returns the previous value
    private inline fun AtomicInteger.getAndUpdateCompat(updateFunction: (Int) -> Int): Int {
        // Compare-and-set loop: under contention, updateFunction may run more than once before one
        // update wins.
        var previous: Int
        do {
            previous = get()
        } while (!compareAndSet(previous, updateFunction(previous)))
        return previous
    }
}
