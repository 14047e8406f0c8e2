package com.velsavio.hubbleandroidsdk.event.response

import com.velsavio.hubbleandroidsdk.event.ResponseTimeout
import kotlinx.coroutines.Job

/**
 * The caller's handler of one event's response, a [HubbleResponse] handler or a raw one (body and
 * status code), with its timeout. The handler is answered once: by the response or by the
 * timeout, whichever comes first.
 */
class ResponseCallbacks private constructor(
    responseHandler: ((HubbleResponse) -> Unit)?,
    rawResponseHandler: ((String, Int) -> Unit)?,
    timeoutMillis: Long?,
) {
    constructor(responseHandler: ((HubbleResponse) -> Unit)?, timeoutMillis: Long?) :
        this(responseHandler, null, timeoutMillis)

    constructor(rawResponseHandler: ((String, Int) -> Unit)?, timeoutMillis: Long?) :
        this(null, rawResponseHandler, timeoutMillis)

    /**
     * Zero when no timeout was given.
     */
    internal val timeoutMillis: Long = timeoutMillis ?: 0L
    internal var completed = false
    internal var cancelled = false
    internal var timedOut = false
    internal var timeoutHandled = false
    internal var timeoutJob: Job? = null

    internal val onResponse: ((HubbleResponse) -> Unit)? =
        responseHandler?.let { handler -> { response -> complete { handler(response) } } }

    internal val onError: ((String, Int) -> Unit)? =
        rawResponseHandler?.let { handler -> { body, code -> complete { handler(body, code) } } }

    private fun complete(answer: () -> Unit) {
        synchronized(this) {
            if (completed) return
            completed = true
        }
        answer()
    }

    internal fun isPending() = !completed && !cancelled

    internal fun hasTimeout() = timeoutMillis > 0

    internal suspend fun awaitTimeout() = ResponseTimeout(this).run()
}
