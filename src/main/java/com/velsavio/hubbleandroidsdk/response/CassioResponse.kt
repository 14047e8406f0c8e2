/*
 * A serializable type, name and value triple, one entry of a successful content response.
 */
package com.velsavio.hubbleandroidsdk.response

import kotlinx.serialization.Serializable

@Serializable
public open class CassioResponse(
    public val type: String,
    public val name: String,
    public val value: String,
) : ServerContentResponse
