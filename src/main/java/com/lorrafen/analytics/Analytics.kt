/*
 * Central event hub. onEvent stamps each event's data bundle with the global properties, a running
 * sequence number and the current session id, then pushes the event into a replay buffer.
 * registerConsumer subscribes a consumer to that buffer on the computation scheduler, so a
 * consumer registered late still receives buffered earlier events before live ones. Per-service
 * properties are forwarded to an extraParamsApi and are silently ignored until one is set.
 */
package com.lorrafen.analytics

import android.os.Bundle
import com.lorrafen.Singleton
import com.lorrafen.analytics.event.CustomEvent
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.event.EventInfoImpl
import com.lorrafen.analytics.event.RevenueEvent
import com.lorrafen.analytics.log.AnalyticsLog
import com.lorrafen.lifecycle.Lifecycle
import com.lorrafen.lifecycle.session.SessionTracker
import io.reactivex.subjects.ReplaySubject
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.Level
import kotlin.jvm.JvmStatic
import kotlin.collections.setOf

/**
 * Events manager.
 * Register consumers, send events.
 */
@Singleton
object Analytics : AnalyticsApi, AnalyticsModulesApi {

    @JvmStatic
    fun getInstance(): AnalyticsApi = this

    override val name: String = "modules-analytics"

    private val sessionTracker: SessionTracker = Lifecycle.getInstance().asSessionTracker()

    /**
     * Keeps only the last 50 events for replay; e.g. after 60 events, a new consumer first gets
     * events 11 to 60.
     */
    private val eventQueue: ReplaySubject<Event> = ReplaySubject.createWithSize(50)

    private val properties = Bundle()
    private val seqNum = AtomicInteger()

    override fun setProperty(key: String, value: Any?) {
        // Values are stored as strings, and a null value becomes the string "null"; an existing
        // key is overwritten.
        synchronized(eventQueue) {
            properties.putString(key, value.toString())
        }
    }

    override fun removeProperty(key: String) {
        synchronized(eventQueue) {
            properties.remove(key)
        }
    }

    override fun onEvent(event: Event) {
        // The lock makes seq_num order match the order of events in the queue and serializes
        // onNext calls on the subject.
        synchronized(eventQueue) {
            event.data.apply {
                // Properties are copied first, so a property named seq_num or session is
                // overwritten by the stamps below.
                putAll(properties)
                // Numbering starts at 1 and is shared by all events.
                putInt("seq_num", seqNum.incrementAndGet())
                putInt("session", sessionTracker.session.id)
            }

            if (AnalyticsLog.isEnabled) {
                AnalyticsLog.logger.log(Level.FINE, "Register event $event")
            }
            eventQueue.onNext(event)
        }
    }

    override fun onRealtimeRevenueEvent(event: RevenueEvent) {
        // Any other revenue type is dropped with a warning.
        if (event.type != RevenueEvent.RevenueEventType.REAL_TIME_REVENUE) {
            if (AnalyticsLog.isEnabled) {
                AnalyticsLog.logger.log(Level.WARNING, "Only realtime revenue events allowed. Wrong event type: $event")
            }
            return
        }

        // Routed through onEvent so it gets the same stamping as other events.
        onEvent(
            CustomEvent(
                event = event,
                eventInfo = EventInfoImpl(
                    services = setOf(AnalyticsService.ADJUST.id) //Only to Adjust
                )
            )
        )
    }

    /**
     * Each call adds an independent subscription that is never disposed, so registering the same
     * consumer twice delivers every event twice.
     */
    override fun registerConsumer(consumer: AnalyticsEventConsumer) {
        eventQueue
            .observeOn(Schedulers.computation())
            .doOnNext { event ->
                try {
                    consumer.onEvent(event)
                } catch (e: Exception) {
                    if (AnalyticsLog.isEnabled) {
                        AnalyticsLog.logger.log(Level.SEVERE, e.message ?: "", e)
                    }
                }
            }
            .doOnError { e ->
                if (AnalyticsLog.isEnabled) {
                    AnalyticsLog.logger.log(Level.SEVERE, e.message ?: "", e)
                }
            }
            .subscribe()
    }

    override fun registerConsumers(consumers: Set<AnalyticsEventConsumer>) {
        consumers.forEach { consumer ->
            registerConsumer(consumer)
        }
    }

    /**
     * Null until setExtraParamsApi is called.
     */
    private var extraParamsApi: AnalyticsExtraParamsApi? = null

    override fun setExtraParamsApi(extraParamsApi: AnalyticsExtraParamsApi) {
        this.extraParamsApi = extraParamsApi
    }

    override fun setProperty(analyticsService: AnalyticsService, key: String, value: Any?) {
        extraParamsApi?.setProperty(analyticsService, key, value)
    }

    override fun removeProperty(analyticsService: AnalyticsService, key: String) {
        extraParamsApi?.removeProperty(analyticsService, key)
    }

}
