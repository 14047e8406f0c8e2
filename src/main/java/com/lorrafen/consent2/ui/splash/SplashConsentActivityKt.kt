/*
 * Defines the log prefix that the splash activity puts on its messages; it is visible throughout
 * the module.
 */
package com.lorrafen.consent2.ui.splash

internal const val TAG = "[SplashConsentActivity]"
