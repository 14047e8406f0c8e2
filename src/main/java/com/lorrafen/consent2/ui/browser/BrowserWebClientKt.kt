package com.lorrafen.consent2.ui.browser

/**
 * Declares a private tag constant visible only within this file.
 */
private const val TAG = "[BrowserWebClient]"
