/*
 * Loads server events only after the connectivity check succeeds. It then runs the HTTP request
 * with the connection manager's client and maps the response to events. Errors from any step are
 * logged at SEVERE level when analytics logging is on, and are still passed on to the subscriber.
 */
package com.lorrafen.analytics.serverevents.web

import android.content.Context
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.log.AnalyticsLog
import com.lorrafen.log.BaseLog
import com.lorrafen.web.BaseRequestManager
import com.lorrafen.web.ConnectionManager
import com.lorrafen.web.utils.DeviceInfo
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.logging.Level

class ServerEventsRequestManager(
    context: Context,
    connectionManager: ConnectionManager,
    private val deviceInfo: DeviceInfo = DeviceInfo(context),
    private val responseMapper: ServerEventResponseMapper = ServerEventResponseMapper()
) : BaseRequestManager(context, connectionManager) {

    fun loadServerEvents(): Single<List<Event>> {
        return isConnected()
            .subscribeOn(Schedulers.io())
            .flatMap {
                // A new request is built on every load, using whatever client the connection
                // manager returns at that moment.
                ServerEventRequest(connectionManager.client, deviceInfo).exec()
            }
            .doOnError { e ->
                val log: BaseLog = AnalyticsLog
                if (log.isEnabled) {
                    log.logger.log(Level.SEVERE, "LoadServerEvents error: ${e.message}")
                }
            }
            .map(responseMapper::map)
    }
}
