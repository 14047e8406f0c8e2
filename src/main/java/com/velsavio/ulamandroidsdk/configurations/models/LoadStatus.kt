package com.velsavio.ulamandroidsdk.configurations.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How a line item's load ended in the last auction.
 */
@Serializable
enum class LoadStatus {
    @SerialName("loaded") Loaded,
    @SerialName("failed") Failed
}
