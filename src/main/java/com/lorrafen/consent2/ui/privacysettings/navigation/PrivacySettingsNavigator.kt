/*
 * Extends the base consent navigator with three targets: an external browser, the advertising
 * preferences screen and an in-app browser screen that shows a title.
 */
package com.lorrafen.consent2.ui.privacysettings.navigation

import com.lorrafen.consent2.ui.base.navigation.BaseConsentNavigator

internal interface PrivacySettingsNavigator : BaseConsentNavigator {

    fun openBrowser(url: String)

    fun openAdvertisingPreferencesFragment()

    fun openBrowserFragment(title: String, url: String)
}
