/*
 * Wraps a failure reason as a response; each reason carries a status code from the companion
 * constants: negative for most reasons, 400 for InvalidSchema and 500 for ServerError.
 */
package com.velsavio.hubbleandroidsdk.event.response

class ErrorResponse(val reason: ErrorResponse.Reason) : HubbleResponse {

    enum class Reason(val statusCode: Int) {
        ConnectionTimedOut(CONNECTION_TIMED_OUT),
        BrokenPayload(BROKEN_PAYLOAD),
        InvalidResponse(INVALID_RESPONSE),
        UserIdPending(USER_ID_PENDING),
        InvalidSchema(INVALID_SCHEMA),
        ServerError(SERVER_ERROR),
        UserIdOutdated(USER_ID_OUTDATED),
        UnknownError(UNKNOWN_ERROR),
        TransmitWithResponseTimeout(TRANSMIT_WITH_RESPONSE_TIMEOUT)
    }

    /**
     * All codes are distinct, so each code matches exactly one reason.
     */
    companion object {
        const val CONNECTION_TIMED_OUT: Int = -1
        const val BROKEN_PAYLOAD: Int = -2
        const val INVALID_RESPONSE: Int = -3
        const val USER_ID_PENDING: Int = -4
        const val UNKNOWN_ERROR: Int = -5
        const val USER_ID_OUTDATED: Int = -6
        const val TRANSMIT_WITH_RESPONSE_TIMEOUT: Int = -7
        const val SERVER_ERROR: Int = 500
        const val INVALID_SCHEMA: Int = 400
    }
}
