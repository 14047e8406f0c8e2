/*
 * Serializable A/B test content item whose type defaults to "test"; clone returns a copy of it.
 */
package com.velsavio.hubbleandroidsdk.event.response

import kotlinx.serialization.Serializable

@Serializable
data class ABTest(
    override val name: String,
    override val value: String,
    override val type: String = HubbleServerContentTypes.AB_TEST
) : ServerContent() {

    override fun clone(): ServerContent = copy()
}
