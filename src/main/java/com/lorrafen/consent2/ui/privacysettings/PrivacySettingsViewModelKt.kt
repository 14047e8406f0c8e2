/*
 * Declares a log tag that, because it is private at top level, is visible only inside this file.
 */
package com.lorrafen.consent2.ui.privacysettings

private const val TAG = "PrivacySettingsViewModel"
