/*
 * Gson maps a server event's name or token, parameters and network to the short JSON keys e, p and
 * n, all nullable and defaulting to null.
 */
package com.lorrafen.analytics.serverevents.web.dto

import com.google.gson.annotations.SerializedName

data class ServerEventDto(
    @SerializedName("e")
    val eventNameOrToken: String? = null,

    @SerializedName("p")
    val params: Map<String, Any?>? = null,

    @SerializedName("n")
    val network: String? = null
)
