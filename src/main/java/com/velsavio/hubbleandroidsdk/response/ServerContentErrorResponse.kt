/*
 * The failure variant of ServerContentResponse, carrying only its ErrorReason.
 */
package com.velsavio.hubbleandroidsdk.response

public class ServerContentErrorResponse(
    public val reason: ErrorReason,
) : ServerContentResponse
