/*
 * Analytics provider that stamps every event passed to it with a "connection" field, set to the
 * connection manager's type at that moment.
 */
package com.lorrafen.web.analytics.provider

import com.lorrafen.PublicApi
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.provider.AnalyticsInfoProvider
import com.lorrafen.web.ConnectionManager

@PublicApi
class ConnectionInfoProvider(
        private val connectionManager: ConnectionManager) : AnalyticsInfoProvider {

    override fun attachToEvent(eventBuilder: Event.Builder) {
        eventBuilder.set("connection", connectionManager.connectionType)
    }

}
