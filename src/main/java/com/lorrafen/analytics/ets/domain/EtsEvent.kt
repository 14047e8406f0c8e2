/*
 * Immutable tracked event holding a name, a parameter bundle, a timestamp and an immediate-send
 * flag.
 */
package com.lorrafen.analytics.ets.domain

import android.os.Bundle

import com.lorrafen.PublicApi

@PublicApi
data class EtsEvent(
    val name: String,
    val params: Bundle,
    val timestamp: Long,
    val isImmediate: Boolean
)
