/*
 * Carries the parsed content entries of a reply as a HubbleResponse.
 */
package com.velsavio.hubbleandroidsdk.event.response

class SuccessResponse(val contents: List<ServerContent>) : HubbleResponse {

    companion object {
        const val SUCCESS = 200
    }
}
