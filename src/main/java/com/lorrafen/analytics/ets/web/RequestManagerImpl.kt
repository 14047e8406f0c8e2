/*
 * Builds single-event or batch WebRequests stamped with the device's adjustId and the appId, then
 * returns the connection manager's result code unchanged. Both methods return 1 without sending
 * while adjustId is null, so nothing is sent until the provider has a value.
 */
package com.lorrafen.analytics.ets.web

import com.lorrafen.analytics.ets.db.entity.EventDbo
import com.lorrafen.analytics.ets.domain.EtsProcessResult
import com.lorrafen.analytics.ets.log.EtsTrackerLog
import com.lorrafen.analytics.ets.utils.DeviceInfoProvider

import java.util.logging.Level

internal class RequestManagerImpl(
    private val appId: String,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val connectionManager: EtsConnectionManager
) : RequestManager {

    @EtsProcessResult
    override fun sendImmediateEvent(event: EventDbo): Int {
        // Read once per call so that the null check and the request use the same value.
        val adjustId = deviceInfoProvider.adjustId

        if (adjustId == null) {
            // Missing adjust id
            return 1
        }

        if (EtsTrackerLog.isEnabled) {
            EtsTrackerLog.logger.log(Level.FINE, "Sending immediate event with adid = \"$adjustId\"")
        }

        // Codes 0, 2, 4 and 6 come straight from EtsConnectionManager.sendRequest.
        return connectionManager.sendRequest(
            WebRequest.SingleEvent(
                adjustId,
                appId,
                event
            )
        )
    }

    @EtsProcessResult
    override fun sendEventsBatch(events: List<EventDbo>): Int {
        val adjustId = deviceInfoProvider.adjustId
        if (adjustId == null) {
            // Missing adjust id
            return 1
        }

        // The id list is built only when logging is on, which avoids an extra list allocation per
        // call.
        if (EtsTrackerLog.isEnabled) {
            EtsTrackerLog.logger.log(
                Level.FINE,
                "Sending events batch with adid = \"$adjustId\". Events count: ${events.size}. Ids: ${events.map { it.id }}"
            )
        }

        // The list is not checked for emptiness here, so an empty batch is still passed on.
        return connectionManager.sendRequest(
            WebRequest.BatchEvent(
                adjustId,
                appId,
                events
            )
        )
    }

}
