/*
 * Sends events marked as immediate as soon as they are saved, and only while the ETS config is
 * enabled. At construction it first converts any immediate events still stored into general ones,
 * then follows the config-enabled stream, so enabling calls start and disabling calls stop. While
 * started, it listens for the IDs of saved immediate events published by RegisterEventController
 * and triggers one send per ID on the io scheduler. A failed send is logged and does not end the
 * stream, so later IDs are still handled.
 */
package com.lorrafen.analytics.ets.controller

import com.lorrafen.analytics.ets.config.EtsConfigManager
import com.lorrafen.analytics.ets.domain.ImmediateSendEventRepository
import com.lorrafen.log.BaseLog
import io.reactivex.Single
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers
import java.util.logging.Level

/**
 * Implementation of [ImmediateSendEventController].
 */
internal class ImmediateSendEventControllerImpl(
    configManager: EtsConfigManager,
    private val registerEventController: RegisterEventController,
    private val immediateSendEventRepository: ImmediateSendEventRepository,
    private val logger: BaseLog,
) : ImmediateSendEventController {

    /**
     * Holds the single active sending pipeline; setting a new value disposes the old one, so
     * repeated enable signals never leave two pipelines running.
     */
    private val subscription: SerialDisposable = SerialDisposable()

    init {
        // Runs on the constructing thread before the config subscription exists, so leftover
        // immediate events are converted before any new send can start.
        safeConvertAllImmediateEventsToGeneral()

        // The returned disposable is not kept, so this config observation lasts as long as its
        // source keeps emitting.
        configManager.asConfigEnabledObservable()
            .doOnNext { isEnabled ->
                if (isEnabled) {
                    start()
                } else {
                    stop()
                }
            }
            .subscribe()
    }

    /**
     * Any throwable is logged and swallowed, so a failing conversion never stops construction.
     */
    private fun safeConvertAllImmediateEventsToGeneral() {
        try {
            immediateSendEventRepository.convertAllImmediateEventsToGeneral()
        } catch (error: Throwable) {
            if (logger.isEnabled) {
                logger.logger.log(Level.SEVERE, "[IMM] error on init, can't clean up immediate events")
            }
        }
    }

    private fun start() {
        if (logger.isEnabled) {
            logger.logger.log(Level.INFO, "[IMM] Start immediate events sending")
        }

        // flatMapSingle subscribes to each send at once, and each send runs on io, so sends
        // overlap and their results may arrive out of ID order. onErrorReturn turns a failure into
        // -1, which keeps the outer stream from terminating.
        val disposable = registerEventController
            .asRegisteredImmediateEventIdObservable()
            .flatMapSingle { eventId ->
                Single.fromCallable { immediateSendEventRepository.triggerImmediateSend(eventId) }
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn { error ->
                        if (logger.isEnabled) {
                            logger.logger.log(
                                Level.SEVERE,
                                "[IMM] Error on send immediate event, id: $eventId",
                                error
                            )
                        }
                        // -1 marks a send that failed with an error
                        -1
                    }
                    .doOnSuccess {
                        // Codes follow the log texts: 0 sent, 1 no Adjust ID, 2 no connection, 4
                        // server not available; -1 and any other value log nothing here.
                        when (it) {
                            0 -> if (logger.isEnabled) {
                                logger.logger.log(Level.INFO, "[IMM] Immediate event sent successfully, id: $eventId")
                            }
                            1 -> if (logger.isEnabled) {
                                logger.logger.log(Level.INFO, "[IMM] Immediate event send skipped, no Adjust ID, " +
                                        "id: $eventId")
                            }
                            2 -> if (logger.isEnabled) {
                                logger.logger.log(Level.INFO, "[IMM] Immediate event send skipped, no connection, " +
                                        "id: $eventId")
                            }
                            4 -> if (logger.isEnabled) {
                                logger.logger.log(Level.INFO, "[IMM] Immediate event send skipped, server not available, " +
                                        "$eventId")
                            }
                        }
                    }
            }
            .subscribe()

        subscription.set(disposable)
    }

    private fun stop() {
        if (logger.isEnabled) {
            logger.logger.log(Level.INFO, "[IMM] Stop immediate events sending")
        }
        // Setting null disposes the pipeline; IDs published while stopped are not buffered by the
        // publish subject and are never sent.
        subscription.set(null)
    }
}
