/*
 * Posts one tracker request to the server.
 */
package com.lorrafen.analytics.ets.web

import com.lorrafen.analytics.ets.domain.EtsProcessResult

internal interface WebClient {

    @EtsProcessResult
    fun sendRequest(request: WebRequest): Int
}
