/*
 * Holds the callback for reporting a match event; it takes a string, a long and a double.
 */
package com.velsavio.hubbleandroidsdk.businesslayer

data class MatchDelegate(
    val reportMatchEvent: (String, Long, Double) -> Unit
)
