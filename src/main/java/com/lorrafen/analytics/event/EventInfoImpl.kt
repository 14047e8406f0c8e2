/*
 * Plain value implementation of EventInfo, where only services is required and the token defaults
 * to null and every flag to false.
 */
package com.lorrafen.analytics.event

data class EventInfoImpl(
    override val services: Set<String>,
    override val adjustToken: String? = null,
    override val gdprEvent: Boolean = false,
    override val immediate: Boolean = false,
    override val ml: Boolean = false
) : EventInfo
