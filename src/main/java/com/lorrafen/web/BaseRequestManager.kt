/*
 * Base for request managers: subclasses get the context and the connection manager, and
 * isConnected reads the network state only when subscribed.
 */
package com.lorrafen.web

import android.content.Context

import com.lorrafen.web.log.WebLog

import io.reactivex.Single

import java.util.logging.Level

open class BaseRequestManager protected constructor(
    protected val context: Context,
    protected val connectionManager: ConnectionManager
) {

    //Check for internet connection
    protected fun isConnected(): Single<Boolean> =
        Single.fromCallable { connectionManager.isNetworkAvailable() }.doOnSuccess {
            // Only the offline case is logged, and false is still emitted so the caller decides
            // how to react.
            if (!it) {
                if (WebLog.isEnabled) {
                    WebLog.logger.log(Level.CONFIG, "No Internet connection")
                }
            }
        }
}
