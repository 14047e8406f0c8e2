/*
 * Exposes the current configuration as a snapshot and as RxJava and coroutine streams of full
 * configs or just the enabled flag.
 */
package com.lorrafen.analytics.ets.config

import io.reactivex.Observable

import kotlinx.coroutines.flow.Flow

interface EtsConfigManager {

    val config: EtsConfig

    fun asConfigObservable(): Observable<EtsConfig>

    fun asConfigFlow(): Flow<EtsConfig>

    fun asConfigEnabledObservable(): Observable<Boolean>

    fun asConfigEnabledFlow(): Flow<Boolean>
}
