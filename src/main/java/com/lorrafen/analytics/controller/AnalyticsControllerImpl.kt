/*
 * Routes app analytics events from onEvent to four adapters, holding them back or dropping them
 * according to privacy consent and terms acceptance. Events wait in a single-consumer queue until
 * the info helper finishes initializing. They are then matched with service info and sent to one
 * of three queues: the GDPR queue, the pre-terms holding queue or the general filtered queue.
 * Adapters subscribe to the GDPR and filtered queues only after the first consent update is
 * handled and the consent flow completes. Replay buffers let late subscribers still receive recent
 * events. Per-service string properties are merged into each event's data just before an adapter
 * receives it. A config assigned later is handed to server events, properties and Adjust.
 */
package com.lorrafen.analytics.controller

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.lorrafen.analytics.AnalyticsAdapter
import com.lorrafen.analytics.AnalyticsService
import com.lorrafen.analytics.adjust.AdjustAdapter
import com.lorrafen.analytics.config.AnalyticsConfig
import com.lorrafen.analytics.coroutines.AnalyticsScope
import com.lorrafen.analytics.csv.AnalyticsEventInfoHelper
import com.lorrafen.analytics.ets.EtsAdapter
import com.lorrafen.analytics.event.CustomEvent
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.event.EventInfo
import com.lorrafen.analytics.facebook.FacebookAdapter
import com.lorrafen.analytics.firebase.FirebaseAdapter
import com.lorrafen.analytics.log.AnalyticsLog
import com.lorrafen.analytics.properties.PropertiesManager
import com.lorrafen.analytics.serverevents.ServerEventsManager
import com.lorrafen.consent2.ConsentAnalytics
import com.lorrafen.consent2.ConsentModulesApi
import com.lorrafen.consent2.ui.privacysettings.deleteuserdata.DeleteUserDataHandler
import com.lorrafen.identification.IdentificationApi
import io.reactivex.Completable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.UnicastSubject
import java.util.concurrent.locks.ReentrantLock
import java.util.logging.Level
import kotlin.concurrent.withLock
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The context is used only to build the adapters and to pass to their data deletion, while consent
 * drives every gate in the pipeline.
 */
@Suppress("TooManyFunctions")
internal class AnalyticsControllerImpl(
    context: Context,
    private val consent: ConsentModulesApi,
    identification: IdentificationApi,
    private val infoHelper: AnalyticsEventInfoHelper,
    private val serverEventsManager: ServerEventsManager,
    private val propertiesManager: PropertiesManager
) : AnalyticsController {

    override val name: String = "modules-analytics-impl"

    /**
     * Only one subscriber is allowed, and processEvents is that subscriber. Events sent before it
     * subscribes are buffered, with 50 as only the initial capacity hint, and handed over when the
     * subscription starts.
     */
    private val eventQueue = UnicastSubject.create<Event>(50)
    /**
     * The replay size of 50 means an adapter registered late sees only the latest 50 GDPR events
     * emitted before it subscribed, and older ones are lost to it.
     */
    private val gdprEventQueue = ReplaySubject.createWithSize<CustomEvent>(50)
    /**
     * Serialized: the held pre-terms events are released into it from another thread than the one
     * that routes new events, and concurrent onNext calls would lose one of them.
     */
    private val filteredEventQueue = ReplaySubject.createWithSize<CustomEvent>(50).toSerialized()
    /**
     * This carries no values and is used only for its completion, which marks the first handled
     * consent update and unblocks adapter registration.
     */
    private val notifyAnalyticsHandled = BehaviorSubject.create<Unit>()

    /**
     * Each adapter gets its own pair of queue subscriptions in registerAdapters.
     */
    private val adapters = setOf(
        EtsAdapter(context),
        AdjustAdapter(context),
        FacebookAdapter(context),
        FirebaseAdapter(context, identification)
    )

    /**
     * Each part goes to what it configures: server events, properties and the Adjust adapter.
     */
    override var config: AnalyticsConfig = AnalyticsConfig.empty()
        set(value) {
            field = value
            AnalyticsScope.default.launch { serverEventsManager.setConfig(value.serverEventsConfig) }
            propertiesManager.config = value.propertiesConfig
            adapters.filterIsInstance<AdjustAdapter>().forEach { it.config = value.adjustConfig }
        }

    /**
     * Shared by consent handling and GDPR routing, so a GDPR event is never routed while adapter
     * consent state is half applied.
     */
    private val applyConsentMutex = ReentrantLock()
    /**
     * Filled by setProperty and read by appendAnalyticsServiceProperties, with one bundle per
     * service.
     */
    private val analyticsServiceProperties = mutableMapOf<AnalyticsService, Bundle>()

    /**
     * The getter re-reads consent on every access, so it turns false as soon as terms are
     * accepted, with no event needed.
     */
    private val skipGdprEvents: Boolean
        get() = consent.easyPrivacyApplies && consent.isTermsAccepted.not()

    /**
     * Evaluated once at construction to decide whether a holding queue exists, and again for every
     * non-GDPR event in processEvents.
     */
    private val needToFixPreTermsEventsTime: Boolean
        get() = consent.easyPrivacyApplies && consent.isTermsAccepted.not()

    // Holds events sent before terms were accepted; they get a new timestamp once terms are accepted
    private var preTermsFilteredEventQueue: ReplaySubject<CustomEvent>? =
        if (needToFixPreTermsEventsTime) ReplaySubject.createWithSize<CustomEvent>(50) else null

    init {
        // Event processing starts only after the helper loads its event info. On failure the event
        // queue is terminated with the error, so later onEvent calls are ignored.
        infoHelper.initCompletable
            .subscribeBy(
                onError = {
                    if (AnalyticsLog.isEnabled) {
                        AnalyticsLog.logger.log(Level.SEVERE, "Unable to initialize $name", it)
                    }
                    eventQueue.onError(it)
                },
                onComplete = { processEvents() }
            )

        // ignoreElements waits for completion of the signal subject, so registration needs both
        // the first handled consent update and the consent flow to finish.
        notifyAnalyticsHandled
            .ignoreElements()
            .andThen(consent.consentFlowCompletable)
            .observeOn(Schedulers.computation())
            .subscribe {
                adapters.forEach { registerAdapters(it) }
            }

        // Once the privacy flow completes, held pre-terms events are re-stamped and flushed before
        // in-house adapters are initialized.
        consent.privacyFlowCompletable
            .observeOn(Schedulers.computation())
            .subscribeBy {
                if (AnalyticsLog.isEnabled) {
                    AnalyticsLog.logger.log(Level.CONFIG, "Terms flow completed")
                }
                fixPreTermsEventsTimestamp()
                initInHouseAnalytics()
            }

        // Every consent update is applied under the lock shared with GDPR routing.
        consent.analyticsPrivacyObservable
            .observeOn(Schedulers.computation())
            .subscribeBy(
                onNext = { analyticsConsent ->
                    applyConsentMutex.withLock {
                        if (AnalyticsLog.isEnabled) {
                            AnalyticsLog.logger.log(Level.CONFIG, "Analytics consent acquired: $analyticsConsent")
                        }
                        handleAnalyticsConsent(analyticsConsent)
                    }
                }
            )

        // Adapters are deleted one after another, and runBlocking holds a computation thread until
        // each adapter's suspending delete returns.
        consent.deleteAnalyticsDataHandler = object : DeleteUserDataHandler {
            override fun deleteUserData(): Completable = Completable.fromAction {
                adapters.forEach {
                    if (AnalyticsLog.isEnabled) {
                        AnalyticsLog.logger.log(Level.FINE, "Deleting data for ${it.name}")
                    }
                    runBlocking { it.deleteAnalyticsData(context) }
                }
                if (AnalyticsLog.isEnabled) {
                    AnalyticsLog.logger.log(Level.CONFIG, "Analytics data was deleted")
                }
            }.subscribeOn(Schedulers.computation())
        }
    }

    /**
     * Initializes only the adapters whose isThirdParty is false, without checking analytics
     * consent.
     */
    private fun initInHouseAnalytics() {
        adapters.filter { it.isThirdParty.not() }
            .forEach(AnalyticsAdapter::initialize)
    }

    /**
     * Subscribing replays up to 50 held events, and each one is rebuilt from its name and data so
     * it gets the builder's new timestamp. For example, an event held at t1 is re-sent to the
     * filtered queue with the time of the flush.
     */
    private fun fixPreTermsEventsTimestamp() {
        preTermsFilteredEventQueue?.observeOn(Schedulers.computation())
            ?.subscribe { event ->
                val newEvent = Event.Builder(event.name, event.data).build()
                if (AnalyticsLog.isEnabled) {
                    AnalyticsLog.logger.log(
                        Level.FINE,
                        "fix ${event.name} timestamp: ${event.timestamp} -> ${newEvent.timestamp}"
                    )
                }
                filteredEventQueue.onNext(event.copy(event = newEvent))
            }
        // Completing ends the subscription once the replay is done. Under the lock that routing
        // takes, an event routed as pre-terms after this goes to the filtered queue instead.
        applyConsentMutex.withLock {
            preTermsFilteredEventQueue?.onComplete()
            preTermsFilteredEventQueue = null
        }
    }

    /**
     * An adapter is turned on only when consentMap holds true for its name, and a missing key
     * counts as refusal. For example, {ets=true} starts and unpauses the ETS adapter and disables
     * the other two if they had started.
     */
    private fun handleAnalyticsConsent(analyticsConsent: ConsentAnalytics) {
        adapters.forEach { adapter ->
            if (true == analyticsConsent.consentMap[adapter.name]) {
                adapter.setConsent(analyticsConsent)
                adapter.initialize()
                if (adapter.isEnabled.not()) {
                    if (AnalyticsLog.isEnabled) {
                        AnalyticsLog.logger.log(Level.CONFIG, "Re-enabling ${adapter.name} adapter")
                    }
                    adapter.enable()
                }
                adapter.unpause()
            } else {
                // Disables only adapters that actually initialized or are enabled, so a
                // never-started adapter just receives the new consent.
                if (adapter.initState.get() == AnalyticsAdapter.InitState.INIT_SUCCESS || adapter.isEnabled) {
                    if (AnalyticsLog.isEnabled) {
                        AnalyticsLog.logger.log(Level.CONFIG, "Disabling ${adapter.name} adapter")
                    }
                    adapter.disable()
                }
                adapter.setConsent(analyticsConsent)
            }
        }
        // Called on every update, but only the first call has an effect because a completed
        // subject ignores later completions.
        notifyAnalyticsHandled.onComplete()
    }

    override fun onEvent(event: Event) {
        if (AnalyticsLog.isEnabled) {
            AnalyticsLog.logger.log(Level.FINE, "${this::class.simpleName}: onEvent($event)")
        }
        // Subject.onNext must not be called concurrently, so callers from different threads are
        // serialized here.
        synchronized(eventQueue) {
            eventQueue.onNext(event)
        }
    }

    /**
     * Events with no helper entry that are not themselves EventInfo are logged and dropped. The
     * map then prefers helper info, keeps an existing CustomEvent, or else wraps the event using
     * itself as its info.
     */
    private fun processEvents() {
        eventQueue.observeOn(Schedulers.computation())
            .filter { event ->
                if (infoHelper.existsFor(event.name) || event is EventInfo) {
                    true
                } else {
                    if (AnalyticsLog.isEnabled) {
                        AnalyticsLog.logger.log(Level.SEVERE, "Unable to send event without service info: $event")
                    }
                    false
                }
            }
            .map { event ->
                infoHelper.getFor(event.name)
                    ?.let { info -> CustomEvent(event, info) }
                    ?: (event as? CustomEvent ?: CustomEvent(event, event as EventInfo))
            }
            .subscribeBy(
                onNext = { event ->
                    if (event.gdprEvent) {
                        // While terms are pending, GDPR events are discarded rather than queued,
                        // so they are never delivered later.
                        applyConsentMutex.withLock {
                            if (skipGdprEvents) {
                                if (AnalyticsLog.isEnabled) {
                                    AnalyticsLog.logger.log(
                                        Level.WARNING,
                                        "Processed event gdpr skipped: $event.\nWaiting terms accept"
                                    )
                                }
                            } else {
                                if (AnalyticsLog.isEnabled) {
                                    AnalyticsLog.logger.log(
                                        Level.FINE,
                                        "Processed event gdpr: $event.\nSkip gdpr: $skipGdprEvents"
                                    )
                                }
                                gdprEventQueue.onNext(event)
                            }
                        }
                    } else if (needToFixPreTermsEventsTime) {
                        if (AnalyticsLog.isEnabled) {
                            AnalyticsLog.logger.log(Level.FINE, "Processed event pre-terms: $event")
                        }
                        // The holding queue exists only while terms are pending and keeps at most
                        // the last 50 events for re-stamping; once released, events go on directly.
                        applyConsentMutex.withLock {
                            preTermsFilteredEventQueue?.onNext(event) ?: filteredEventQueue.onNext(event)
                        }
                    } else {
                        if (AnalyticsLog.isEnabled) {
                            AnalyticsLog.logger.log(Level.FINE, "Processed event: $event")
                        }
                        filteredEventQueue.onNext(event)
                    }
                }
            )
    }

    /**
     * Creates two subscriptions per adapter, one for GDPR events and one for general events.
     */
    private fun registerAdapters(adapter: AnalyticsAdapter) {
        if (AnalyticsLog.isEnabled) {
            AnalyticsLog.logger.log(Level.CONFIG, "Register ${adapter.name} adapter for events")
        }

        gdprEventQueue
            .observeOn(Schedulers.computation())
            .filter { event ->
                val eventIsEnabledForAdapter = event.hasService(adapter.name)
                // skipGdprEvents is re-checked at delivery time, so events queued before a terms
                // state change are still filtered.
                val adapterIsReadyToWork = skipGdprEvents.not() && adapter.isPaused.not() && adapter.isEnabled

                if (eventIsEnabledForAdapter.not()) {
                    Log.w("AnalyticsDisabled", "${adapter.name}: gdpr event disabled $event")
                }
                if (adapterIsReadyToWork.not()) {
                    if (AnalyticsLog.isEnabled) {
                        AnalyticsLog.logger.log(Level.WARNING, "${adapter.name}: Skip gdpr event $event")
                    }
                }

                // A paused or disabled adapter drops events instead of buffering them, and an
                // event is delivered only when its service list includes this adapter.
                adapterIsReadyToWork && eventIsEnabledForAdapter
            }
            .subscribeBy(
                onError = {
                    if (AnalyticsLog.isEnabled) {
                        AnalyticsLog.logger.log(Level.SEVERE, it.message.orEmpty(), it)
                    }
                },
                onNext = {
                    adapter.onEvent(appendAnalyticsServiceProperties(adapter.name, it))
                }
            )

        filteredEventQueue
            .observeOn(Schedulers.computation())
            .filter { event ->
                val eventIsEnabledForAdapter = event.hasService(adapter.name)
                // General events ignore terms state, and only the adapter's own pause and enable
                // state gates them.
                val adapterIsReadyToWork = adapter.isPaused.not() && adapter.isEnabled

                if (eventIsEnabledForAdapter.not()) {
                    Log.w("AnalyticsDisabled", "${adapter.name}: event disabled $event")
                }
                if (adapterIsReadyToWork.not()) {
                    if (AnalyticsLog.isEnabled) {
                        AnalyticsLog.logger.log(Level.WARNING, "${adapter.name}: Skip event $event")
                    }
                }

                adapterIsReadyToWork && eventIsEnabledForAdapter
            }
            .subscribeBy(
                onError = {
                    if (AnalyticsLog.isEnabled) {
                        AnalyticsLog.logger.log(Level.SEVERE, it.message.orEmpty(), it)
                    }
                },
                onNext = {
                    adapter.onEvent(appendAnalyticsServiceProperties(adapter.name, it))
                }
            )
    }

    /**
     * Returns the event with every stored property of the service copied into its own copy of the
     * data bundle, replacing values under the same keys, so the other services' adapters never see
     * them; with no properties for the service, the event itself.
     */
    private fun appendAnalyticsServiceProperties(analyticsService: AnalyticsService, event: CustomEvent): CustomEvent {
        synchronized(analyticsServiceProperties) {
            return analyticsServiceProperties[analyticsService]?.let { bundle ->
                event.copy(event = object : Event by event.event {
                    override val data: Bundle = Bundle(event.data).apply { putAll(bundle) }
                })
            } ?: event
        }
    }

    override fun setProperty(analyticsService: AnalyticsService, key: String, value: Any?) {
        // Creates the service's bundle on first use.
        synchronized(analyticsServiceProperties) {
            val serviceProperties = analyticsServiceProperties[analyticsService] ?: Bundle().also {
                analyticsServiceProperties[analyticsService] = it
            }
            // Values are stored as toString text, so a null value is stored as "null".
            serviceProperties.putString(key, value.toString())
        }
    }

    override fun removeProperty(analyticsService: AnalyticsService, key: String) {
        // Does nothing when the service never had a property set.
        synchronized(analyticsServiceProperties) {
            analyticsServiceProperties[analyticsService]?.remove(key)
        }
    }
}
