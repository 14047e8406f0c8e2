/*
 * Declares a private tag constant visible only within this file.
 */
package com.lorrafen.consent2.ui.browser

private const val TAG = "BrowserViewModel"
