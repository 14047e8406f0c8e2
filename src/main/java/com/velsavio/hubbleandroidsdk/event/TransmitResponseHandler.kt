/*
 * Settles one transmitted bulk by first removing its pending entry by identifier; if there is
 * none, the callers and Hubble get an UnknownError and processing stops. Connection timeouts and
 * server errors move the bulk into the retry list and clear canSend. The error to report is then
 * resolved, and a success restores canSend and clears the bulk from the retry list. Last, any
 * server payload that decodes is passed to Hubble together with the event names.
 */
package com.velsavio.hubbleandroidsdk.event

import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.datadog.DatadogClient
import com.velsavio.hubbleandroidsdk.datadog.DatadogMetrics
import com.velsavio.hubbleandroidsdk.event.response.ErrorResponse
import com.velsavio.hubbleandroidsdk.event.response.ResponseCallbacks
import com.velsavio.hubbleandroidsdk.event.response.ServerResponse
import com.velsavio.hubbleandroidsdk.event.response.SuccessResponse
import com.velsavio.hubbleandroidsdk.http.EventDispatcher
import com.velsavio.hubbleandroidsdk.response.ErrorReason
import kotlinx.serialization.json.Json

/**
 * Runs on the queue scope after the HTTP result arrives.
 * Handles timeout bookkeeping, user-id mismatch detection, canSend restoration,
 * response forwarding, Hubble state notifications, and requeueing failed bulks.
 */
internal suspend fun handleTransmitResponse(
    response: ResponseCallbacks,
    queue: EventQueue,
    key: Identifier,
    httpResult: EventDispatcher.InternalServerResponse,
    itemIds: Collection<String>,
) {
    // Claims the callbacks before the timer does: it marks the timeout handled and cancels its
    // job, unless the timer has already fired or been handled.
    if (response.isPending() && !response.timedOut && !response.timeoutHandled) {
        response.timeoutHandled = true
        response.timeoutJob?.cancel()
        response.timeoutJob = null
    }

    // With no pending bulk for this identifier, callers and Hubble get UnknownError, a metric is
    // counted, and no retry or canSend bookkeeping runs.
    val bulk = queue.state.pendingByIdentifier.remove(key)
    if (bulk == null) {
        response.onResponse?.invoke(ErrorResponse(ErrorResponse.Reason.UnknownError))
        @Suppress("DEPRECATION")
        response.onError?.invoke("", ErrorReason.UnknownError.statusCode)
        Hubble.onTransmissionFailure(
            ErrorReason.UnknownError.statusCode,
            httpResult.requestBody ?: "",
        )
        DatadogMetrics.recordCounter(
            "queue_failed_to_find_pending_bulk",
            emptyList(),
            DatadogClient.SampleRate.HundredPercent,
        )
        return
    }

    val internalError = httpResult.error
    if (internalError == ErrorResponse.Reason.ConnectionTimedOut ||
        internalError == ErrorResponse.Reason.ServerError
    ) {
        // Worked example: the first failure adds the bulk with retryCounter 1; later failures
        // while it is listed raise the counter to 2 and then 3; a failure at 3 removes it.
        val retryBulkIndex = queue.state.retryBulks.indexOf(bulk)
        if (retryBulkIndex >= 0) {
            // A bulk is dropped from the retry list after three retries.
            if (bulk.retryCounter >= 3) {
                queue.state.retryBulks.removeAt(retryBulkIndex)
            } else {
                queue.state.retryBulks[retryBulkIndex].retryCounter++
            }
        } else {
            bulk.retryCounter++
            queue.state.retryBulks.add(bulk)
        }
        // While this is false, sendNextBatch skips the retry list and takes the oldest bulk from
        // bulksByKey; only a success sets it back.
        queue.state.canSend = false
    }

    // Priority: a fired timeout comes first, then a Hubble userId that differs from the bulk's
    // key, then the HTTP error; null means success.
    val resolvedError = when {
        response.timedOut -> ErrorResponse.Reason.TransmitWithResponseTimeout
        Hubble.userId != bulk.key.userId -> ErrorResponse.Reason.UserIdOutdated
        else -> internalError
    }

    if (resolvedError != null) {
        response.onResponse?.invoke(ErrorResponse(resolvedError))
        @Suppress("DEPRECATION")
        response.onError?.invoke("", resolvedError.statusCode)
        Hubble.onTransmissionFailure(
            resolvedError.statusCode,
            httpResult.requestBody ?: "",
        )
    } else {
        queue.state.canSend = true
        if (bulk.retryCounter > 0) {
            queue.state.retryBulks.remove(bulk)
        }
        response.onResponse?.invoke(SuccessResponse(emptyList()))
        // The deprecated onError callback also fires on success, carrying the body and
        // SuccessResponse.SUCCESS.
        @Suppress("DEPRECATION")
        response.onError?.invoke(httpResult.content ?: "", SuccessResponse.SUCCESS)
        Hubble.onTransmissionSuccess(
            httpResult.content ?: "",
            httpResult.requestBody ?: "",
        )
    }

    // Runs for both success and failure, with the content the server answered the events with
    // (none when the body is no server response).
    Hubble.onResponseFromServer(
        eventNames = itemIds,
        response = httpResult.content?.let { runCatching { Json.decodeFromString<ServerResponse>(it).payload }.getOrNull() }.orEmpty(),
        userId = bulk.key.userId,
    )
}
