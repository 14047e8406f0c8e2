/*
 * Prefix for log messages written by LinkAction.fromAction.
 */
package com.lorrafen.consent2.ui.base.navigation

internal const val LINK_ACTION_TAG = "[LinkAction]"
