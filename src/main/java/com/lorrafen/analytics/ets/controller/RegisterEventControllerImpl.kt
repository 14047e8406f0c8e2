/*
 * Registers analytics events by applying parameter processors and saving each event to a
 * repository on the io scheduler. Events pass through a publish subject into a save pipeline. For
 * events marked immediate, the saved IDs are re-published for the immediate-send controller. The
 * pipeline runs only while the config stream and the ETS consent flag are both true. When both
 * become true it subscribes and sets controllerReadyFlow to true. Any false state disposes the
 * pipeline and deletes all stored events.
 */
package com.lorrafen.analytics.ets.controller

import com.lorrafen.analytics.AnalyticsService
import com.lorrafen.analytics.ets.config.EtsConfigManager
import com.lorrafen.analytics.ets.coroutines.EtsScope
import com.lorrafen.analytics.ets.domain.EtsEvent
import com.lorrafen.analytics.ets.domain.RegisterEventRepository
import com.lorrafen.analytics.ets.utils.EventParamsProcessor
import com.lorrafen.consent2.ConsentModulesApi
import com.lorrafen.log.BaseLog
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.logging.Level
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Implementation of [RegisterEventController].
 */
internal class RegisterEventControllerImpl(
    private val configManager: EtsConfigManager,
    consentApi: ConsentModulesApi,
    private val registerEventRepository: RegisterEventRepository,
    private val eventParamsProcessors: List<EventParamsProcessor>,
    private val logger: BaseLog,
    private val controllerReadyFlow: MutableStateFlow<Boolean>
) : RegisterEventController {

    /**
     * Holds the current save pipeline; replacing or nulling it disposes the previous one.
     */
    private val subscription = SerialDisposable()

    /**
     * Has no buffer, so an event published while no pipeline is subscribed, before start or after
     * stop, is dropped.
     */
    private val eventSubject: PublishSubject<EtsEvent> = PublishSubject.create()

    /**
     * Serialized because saves on separate io threads can call onNext concurrently, which a plain
     * subject does not allow.
     */
    private val registeredImmediateEventIdSubject: Subject<Long> = PublishSubject.create<Long>().toSerialized()
    override fun asRegisteredImmediateEventIdObservable(): Observable<Long> = registeredImmediateEventIdSubject

    init {
        val sendingSwitcherObservable = configManager.asConfigEnabledObservable()

        // A missing ETS key and a false value both count as no consent; only an exact true passes.
        val consent = consentApi.analyticsPrivacyObservable.map {
            it.consentMap[AnalyticsService.ETS] == true
        }

        // Emits only after both sources have produced a value, then on every change of either. For
        // example, config true with consent false calls stop, and consent later turning true calls
        // start.
        Observable.combineLatest(sendingSwitcherObservable, consent) { sendingSwitchState: Boolean, gdprState: Boolean ->
            if (logger.isEnabled) {
                logger.logger.log(Level.CONFIG, "[REG] Controller state: config=$sendingSwitchState, gdpr=$gdprState")
            }
            sendingSwitchState && gdprState
        }.doOnNext { startStop ->
            if (startStop) {
                start()
            } else {
                stop()
            }
        }.subscribe()
    }

    /**
     * Method to initialize this.
     * Called when config is enabled and ETS consent is given.
     */
    private fun start() {
        if (logger.isEnabled) {
            logger.logger.log(Level.INFO, "[REG] Start registering events")
        }

        val disposable = eventSubject
            .flatMapCompletable(::saveEventCompletable)
            .subscribe()
        subscription.set(disposable)

        // Readiness is only ever set to true here; stop leaves the flow unchanged.
        EtsScope.default.launch {
            controllerReadyFlow.emit(true)
        }
    }

    /**
     * Method to stop all events registering and clear old events from database.
     * Called when config is disabled or ETS consent is missing.
     */
    private fun stop() {
        if (logger.isEnabled) {
            logger.logger.log(Level.INFO, "[REG] Stop registering events, deleting events from db")
        }
        subscription.set(null)

        // The delete runs asynchronously on io. A failure is logged and then completed, so stop
        // never propagates an error.
        Completable.fromAction { registerEventRepository.deleteAllEvents() }
            .subscribeOn(Schedulers.io())
            .doOnComplete {
                if (logger.isEnabled) {
                    logger.logger.log(Level.INFO, "[REG] All events are removed successfully")
                }
            }
            .doOnError {
                if (logger.isEnabled) {
                    logger.logger.log(Level.SEVERE, "[REG] Error on delete all events: ${it.message}")
                }
            }
            .onErrorComplete()
            .subscribe()
    }

    /**
     * Register new event.
     * Method applies event params processors to the event.
     *
     * @param event [EtsEvent] object.
     */
    override fun registerEvent(event: EtsEvent) {
        // Only config is checked. With consent missing, an event passes this check but is dropped
        // by eventSubject, since no pipeline is subscribed.
        val isEventSaved = configManager.config.isEnabled
        if (!isEventSaved) {
            if (logger.isEnabled) {
                logger.logger.log(Level.INFO, "[REG] Event rejected: config disabled. Event name: ${event.name}")
            }
            return
        }

        // Processors mutate the event in list order before it is published, so later processors
        // see earlier changes.
        eventParamsProcessors.forEach { it.modifyEvent(event) }
        eventSubject.onNext(event)
    }

    /**
     * Method for saving event to the database.
     *
     * @param event [EtsEvent] object to save.
     */
    private fun saveEventCompletable(event: EtsEvent): Completable {
        // Each save runs on io, and flatMapCompletable overlaps saves, so save order may differ
        // from registration order. The returned ID is published only after a successful save of an
        // immediate event.
        return Single.fromCallable { registerEventRepository.addEvent(event) }
            .doOnSuccess { savedEventId ->
                if (logger.isEnabled) {
                    logger.logger.log(Level.INFO, "[REG] Event registered, id: $savedEventId, event: $event")
                }
                if (event.isImmediate) {
                    registeredImmediateEventIdSubject.onNext(savedEventId)
                }
            }
            .doOnError {
                // A failed save is logged, then onErrorComplete swallows it so the shared pipeline
                // is not terminated and keeps taking later events.
                if (logger.isEnabled) {
                    logger.logger.log(Level.SEVERE, "[REG] Event registration error, name: ${event.name}", it)
                }
            }
            .ignoreElement()
            .onErrorComplete()
            .subscribeOn(Schedulers.io())
    }
}
