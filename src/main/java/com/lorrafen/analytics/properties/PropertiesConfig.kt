/*
 * Holds the server properties; empty() has no ad segment.
 */
package com.lorrafen.analytics.properties

data class PropertiesConfig(val segment: Any?) {
    companion object {
        fun empty() = PropertiesConfig(segment = null)
    }
}
