/*
 * Whether the tracker can send now: the network and the tracker server's availability, as values
 * and as streams.
 */
package com.lorrafen.analytics.ets.web

import io.reactivex.Observable

internal interface EtsConnectionStateManager {

    /**
     * False after a failed request, until the back-off timer runs out.
     */
    val isServerAvailable: Boolean

    /**
     * Current network connection type, or none.
     */
    val connectionType: String

    fun asConnectivityObservable(): Observable<Boolean>

    fun asServerAvailabilityObservable(): Observable<Boolean>
}
