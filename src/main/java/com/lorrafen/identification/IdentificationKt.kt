/*
 * Shared constants: the manifest app-id key and the advertising retry rules.
 */
@file:JvmName("IdentificationKt")

package com.lorrafen.identification

internal const val META_KEY_EASY_APP_ID = "com.lorrafen.EasyAppId"

internal val RETRY_RULES = intArrayOf(5, 15, 30, 300)
