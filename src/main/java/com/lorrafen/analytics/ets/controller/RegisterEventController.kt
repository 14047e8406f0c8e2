/*
 * Takes tracked events into the store and publishes the ids of saved immediate events.
 */
package com.lorrafen.analytics.ets.controller

import com.lorrafen.analytics.ets.domain.EtsEvent
import io.reactivex.Observable

internal interface RegisterEventController {

    fun registerEvent(event: EtsEvent)

    /**
     * Ids of saved events marked immediate, for the immediate-send controller.
     */
    fun asRegisteredImmediateEventIdObservable(): Observable<Long>
}
