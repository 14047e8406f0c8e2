/*
 * Manifest metadata keys that AdjustAdapter reads for the app token and the Facebook id.
 */
package com.lorrafen.analytics.adjust

internal const val META_KEY_ADJUST_APP_TOKEN = "com.lorrafen.AdjustAppToken"

internal const val META_KEY_FACEBOOK_APP_ID = "com.facebook.sdk.ApplicationId"
