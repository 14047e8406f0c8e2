/*
 * Shared Agap version constants; AGAP_LIST_VERSION tags the info saved by acceptAll.
 */
@file:JvmName("AgapConsentManagerKt")

package com.lorrafen.consent2.agreement.agap

private const val AGAP_VERSION_UNKNOWN: Int = -1

const val AGAP_LIST_VERSION: Int = 1
