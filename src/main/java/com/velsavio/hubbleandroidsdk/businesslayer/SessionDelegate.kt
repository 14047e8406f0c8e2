/*
 * @JvmOverloads adds a Java constructor without onSessionChanged, which then defaults to a no-op.
 */
package com.velsavio.hubbleandroidsdk.businesslayer

data class SessionDelegate @JvmOverloads constructor(
    val reportSessionEvent: (Long) -> Unit,
    val reportInitEvent: () -> Unit,
    val reportClientInitEvent: () -> Unit,
    val onSessionChanged: (String, String) -> Unit = { _, _ ->  }
)
