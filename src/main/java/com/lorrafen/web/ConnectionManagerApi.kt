/*
 * Declares the public surface for the shared HTTP client and for network state. It offers
 * synchronous getters for current availability and connection type, plus flows that follow their
 * changes.
 */
package com.lorrafen.web

import com.lorrafen.PublicApi
import com.lorrafen.web.rx.ConnectionInfo

import io.reactivex.Observable

import kotlinx.coroutines.flow.Flow

import okhttp3.OkHttpClient

@PublicApi
interface ConnectionManagerApi {

    /**
     * Returns predefined OkHttp client.
     * OkHttp client has pre-installed interceptors and is shared.
     */
    val client: OkHttpClient

    /**
     * Returns current network connectivity info.
     */
    val connectionInfoFlow: Flow<ConnectionInfo>

    /**
     * Current network connection type or 'none'
     */
    val connectionType: String

    /**
     * Flow of [connectionType] changes
     */
    val connectionTypeFlow: Flow<String>

    /**
     * Returns true if connection is active.
     */
    fun isNetworkAvailable(): Boolean

    /**
     * Returns current network connectivity status.
     */
    fun isNetworkAvailableFlow(): Flow<Boolean>

    /**
     * Returns current network connectivity status.
     */
    @Deprecated(
        message = "use coroutines API",
        replaceWith = ReplaceWith("isNetworkAvailableFlow()")
    )
    /**
     * Kept for RxJava callers. The implementation derives it from isNetworkAvailableFlow, so both
     * report the same state.
     */
    val isNetworkAvailableObservable: Observable<Boolean>
}
