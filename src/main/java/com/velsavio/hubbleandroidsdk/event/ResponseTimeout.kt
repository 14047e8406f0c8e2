/*
 * Waits for the holder's timeout and, unless it completed or was cancelled first, reports a
 * timeout error through both callbacks and marks the holder completed and timed out.
 */
package com.velsavio.hubbleandroidsdk.event

import com.velsavio.hubbleandroidsdk.event.response.ErrorResponse
import com.velsavio.hubbleandroidsdk.event.response.ResponseCallbacks
import kotlinx.coroutines.delay

open class ResponseTimeout(private val holder: ResponseCallbacks) {

    open suspend fun run() {
        delay(holder.timeoutMillis)

        if (!holder.completed && !holder.cancelled) {
            val reason: ErrorResponse.Reason =
                ErrorResponse.Reason.TransmitWithResponseTimeout

            holder.onResponse?.invoke(ErrorResponse(reason))
            // The error callback receives an empty message and the status code -7.
            holder.onError?.invoke("", reason.statusCode)
            holder.completed = true
            holder.timedOut = true
            holder.timeoutJob = null
        }
    }

}
