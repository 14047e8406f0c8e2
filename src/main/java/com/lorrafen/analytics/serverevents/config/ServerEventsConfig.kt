/*
 * Holds whether server events are on; the empty config turns them off.
 */
package com.lorrafen.analytics.serverevents.config

data class ServerEventsConfig(
    val isEnabled: Boolean
) {
    companion object {
        fun empty(): ServerEventsConfig = ServerEventsConfig(isEnabled = false)
    }
}
