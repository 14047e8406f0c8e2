/*
 * Sealed marker type; implementations must be in this package and module.
 */
package com.velsavio.hubbleandroidsdk.event.response

sealed interface HubbleResponse
