/*
 * The success variant of ServerContentResponse, holding the returned CassioResponse entries.
 */
package com.velsavio.hubbleandroidsdk.response

public class ServerContentSuccessResponse(
    public val contents: List<CassioResponse>
) : ServerContentResponse
