/*
 * Event name and parameter keys for link-click analytics events.
 */
package com.lorrafen.consent2.ui.base.analytics

internal const val EVENT_NAME_URL_CLICKED = "gdpr_link_click"

internal const val LINK = "link"

internal const val SCREEN = "screen"
