/*
 * Keeps the configuration in a BehaviorSubject seeded with defaults, so the snapshot always has a
 * value and every subscriber immediately receives the latest config. The Flow variants convert the
 * Rx streams, and consecutive equal values are suppressed.
 */
package com.lorrafen.analytics.ets.config

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.rx2.asFlow

internal class EtsConfigManagerImpl : EtsConfigManager {

    private val configSubject: BehaviorSubject<EtsConfig> =
        BehaviorSubject.create<EtsConfig>().apply {
            onNext(EtsConfig.empty())
        }

    override val config: EtsConfig
        get() = requireNotNull(configSubject.value)

    override fun asConfigObservable(): Observable<EtsConfig> = configSubject.distinctUntilChanged()

    override fun asConfigFlow(): Flow<EtsConfig> = asConfigObservable().asFlow()

    /**
     * It is filtered twice, so a config change that keeps isEnabled the same emits nothing here.
     */
    override fun asConfigEnabledObservable(): Observable<Boolean> =
        asConfigObservable().map(EtsConfig::isEnabled).distinctUntilChanged()

    override fun asConfigEnabledFlow(): Flow<Boolean> = asConfigEnabledObservable().asFlow()

}
