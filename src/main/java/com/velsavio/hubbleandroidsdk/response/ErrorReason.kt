/*
 * Maps each failure cause to a status code: 400 for schema errors, 500 for server errors, and
 * negative values for the rest.
 */
package com.velsavio.hubbleandroidsdk.response

/**
 * Error reasons.
 */
public enum class ErrorReason(public val statusCode: Int) {

    ConnectionTimedOut(-1),

    BrokenPayload(-2),

    InvalidResponse(-3),

    UserIdPending(-4),

    InvalidSchema(statusCode = 400),

    ServerError(statusCode = 500),

    UserIdOutdated(-6),

    UnknownError(-5),

    TransmitWithResponseTimeout(-7),
}
