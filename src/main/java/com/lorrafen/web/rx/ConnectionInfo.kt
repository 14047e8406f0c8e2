/*
 * Pairs whether the network is available with the connection type name.
 */
package com.lorrafen.web.rx

import com.lorrafen.PublicApi

@PublicApi
data class ConnectionInfo(
    val isNetworkAvailable: Boolean,
    val connectionType: String
)
