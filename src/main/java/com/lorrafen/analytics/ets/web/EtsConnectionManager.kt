/*
 * Sends the tracker's requests and keeps the server-availability state they produce.
 */
package com.lorrafen.analytics.ets.web

import com.lorrafen.analytics.ets.domain.EtsProcessResult

internal interface EtsConnectionManager : EtsConnectionStateManager {

    @EtsProcessResult
    fun sendRequest(request: WebRequest): Int
}
