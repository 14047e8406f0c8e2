/*
 * Holds the type-name constants for server content, such as A/B tests.
 */
package com.velsavio.hubbleandroidsdk.event.response

sealed class HubbleServerContentTypes {

    companion object {

        const val AB_TEST: String = "test"

    }

}
