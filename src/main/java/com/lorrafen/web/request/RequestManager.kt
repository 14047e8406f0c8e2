/*
 * Reports network availability and sends a request, suspending until its typed result is ready.
 */
package com.lorrafen.web.request

interface RequestManager {

    fun isNetworkAvailable(): Boolean

    suspend fun <T> sendRequest(request: Request<T>): RequestResult<T>
}
