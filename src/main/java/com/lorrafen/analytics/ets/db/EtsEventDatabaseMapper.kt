/*
 * Turns a tracked event into a row of the events table.
 */
package com.lorrafen.analytics.ets.db

import com.lorrafen.analytics.ets.db.entity.EventDbo
import com.lorrafen.analytics.ets.domain.EtsEvent

internal interface EtsEventDatabaseMapper {

    fun map(event: EtsEvent): EventDbo
}
