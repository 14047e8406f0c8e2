/*
 * Base for per-service adapters. Events wait in a single-subscriber queue until a subclass
 * resolves initMaybe. On success, the queue, including anything buffered before init, drains
 * through isEventValid into sendEvent or sendRevenueEvent. On completion or error, the adapter is
 * disabled and the queue is closed, so later events are dropped. initialize runs
 * initializeInternal at most once.
 */
package com.lorrafen.analytics

import android.content.Context
import com.lorrafen.analytics.event.CustomEvent
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.event.EventInfo
import com.lorrafen.analytics.event.RevenueEvent
import com.lorrafen.analytics.log.AnalyticsLog
import com.lorrafen.consent2.ConsentAnalytics
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.MaybeSubject
import io.reactivex.subjects.UnicastSubject
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import java.util.logging.Level

/**
 * Base adapter for reporting to any services.
 *
 * @property name Label to service
 */
abstract class AnalyticsAdapter protected constructor(
    val name: AnalyticsService,
    val isThirdParty: Boolean
) {

    /**
     * Locale.ROOT keeps casing independent of device locale; an id of "abc" gives "[ABC]".
     */
    protected val TAG: String = "[${name.id.uppercase(Locale.ROOT)}]"
    /**
     * UnicastSubject buffers everything until its single observer subscribes and allows only one
     * observer, which holds because initMaybe can succeed only once.
     */
    private val queue: UnicastSubject<CustomEvent> = UnicastSubject.create()
    protected val initMaybe: MaybeSubject<Unit> = MaybeSubject.create()
    /**
     * Set false by disable, init completion or init error; only enable sets it back to true.
     */
    var isEnabled: Boolean = true
        private set
    val initState: AtomicReference<InitState> =
        AtomicReference(InitState.NOT_INITIALIZED)
    /**
     * Starts true; within this class only unpause clears it.
     */
    open var isPaused = true
        protected set

    init {
        // Tracking starts before INIT_SUCCESS is recorded, so the queue is already draining when
        // the state becomes visible.
        initMaybe.subscribeBy(
            onSuccess = {
                if (AnalyticsLog.isEnabled) {
                    AnalyticsLog.logger.log(Level.FINE, "$TAG service initialized.")
                }
                startTracking()
                initState.set(InitState.INIT_SUCCESS)
            },
            onComplete = {
                if (AnalyticsLog.isEnabled) {
                    AnalyticsLog.logger.log(Level.INFO, "$TAG service disabled.")
                }
                isEnabled = false
                queue.onComplete()
            },
            onError = {
                if (AnalyticsLog.isEnabled) {
                    AnalyticsLog.logger.log(Level.SEVERE, "$TAG service error: ${it.message ?: ""}", it)
                }
                isEnabled = false
                queue.onComplete()
            },
        )
    }

    /**
     * Initializes sdk.
     */
    fun initialize() {
        // The compare-and-set makes repeated or concurrent calls start init only once; nothing
        // here resets the state, so a failed init is never retried.
        if (initState.compareAndSet(InitState.NOT_INITIALIZED, InitState.INIT_STARTED)) {
            if (AnalyticsLog.isEnabled) {
                AnalyticsLog.logger.log(Level.CONFIG, "Initializing $name adapter")
            }
            initializeInternal()
        }
    }

    abstract fun initializeInternal()

    private fun startTracking() {
        // Revenue events are routed by the runtime type of the wrapped event.
        queue
            .filter(::isEventValid)
            .subscribe { event ->
                if (AnalyticsLog.isEnabled) {
                    AnalyticsLog.logger.log(Level.FINE, "Sending event ${event.name} to $name")
                }
                try {
                    if (event.event is RevenueEvent) {
                        sendRevenueEvent(event.event as RevenueEvent, event.eventInfo)
                    } else {
                        sendEvent(event.event, event.eventInfo)
                    }
                } catch (e: Exception) {
                    if (AnalyticsLog.isEnabled) {
                        AnalyticsLog.logger.log(Level.SEVERE, "$TAG failed to send event ${event.name}: ${e.message ?: ""}", e)
                    }
                }
            }
    }

    /**
     * Check if event can be send.
     */
    protected open fun isEventValid(event: CustomEvent): Boolean = true

    fun onEvent(event: CustomEvent) {
        if (AnalyticsLog.isEnabled) {
            AnalyticsLog.logger.log(Level.FINE, "$TAG: $event has been added in queue")
        }
        // Before init the event is buffered; after the queue has completed, onNext has no effect.
        // The controller's GDPR and general subscriptions call this from different threads, and
        // Subject.onNext must not be called concurrently.
        synchronized(queue) {
            queue.onNext(event)
        }
    }

    abstract suspend fun deleteAnalyticsData(context: Context)

    /**
     * Synchronized on the adapter instance, as is enable.
     */
    @Synchronized
    open fun disable() {
        if (AnalyticsLog.isEnabled) {
            AnalyticsLog.logger.log(Level.FINE, "Disable $TAG")
        }
        isEnabled = false
    }

    @Synchronized
    open fun enable() {
        if (AnalyticsLog.isEnabled) {
            AnalyticsLog.logger.log(Level.FINE, "Enable $TAG")
        }
        isEnabled = true
    }

    fun unpause() {
        if (AnalyticsLog.isEnabled) {
            AnalyticsLog.logger.log(Level.FINE, "Unpause $TAG")
        }
        isPaused = false
    }

    /**
     * Send event to service.
     */
    protected abstract fun sendEvent(event: Event, eventInfo: EventInfo)

    /**
     * Send revenue event to service.
     */
    protected abstract fun sendRevenueEvent(event: RevenueEvent, eventInfo: EventInfo)

    /**
     * No-op by default; adapters override it to react to consent.
     */
    open fun setConsent(consent: ConsentAnalytics) = Unit

    /**
     * States only move forward: NOT_INITIALIZED, then INIT_STARTED, then INIT_SUCCESS.
     */
    enum class InitState {
        NOT_INITIALIZED,
        INIT_STARTED,
        INIT_SUCCESS
    }
}
