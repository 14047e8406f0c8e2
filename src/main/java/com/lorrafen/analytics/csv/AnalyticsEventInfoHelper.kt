/*
 * Defines lookups of per-event settings by event name, plus a completable subject that signals
 * when those settings are available.
 */
package com.lorrafen.analytics.csv

import com.lorrafen.analytics.event.EventInfo
import io.reactivex.subjects.CompletableSubject

interface AnalyticsEventInfoHelper {

    val initCompletable: CompletableSubject

    fun existsFor(eventName: String): Boolean

    fun getFor(eventName: String): EventInfo?

    fun getEventNames(filter: (eventInfo: EventInfo) -> Boolean): Set<String>
}
