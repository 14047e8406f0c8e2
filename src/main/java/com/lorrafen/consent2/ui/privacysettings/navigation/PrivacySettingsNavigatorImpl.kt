/*
 * Privacy settings navigation over the consent navigator: in-app browser and ad preferences
 * screens, and links opened in another app.
 */
package com.lorrafen.consent2.ui.privacysettings.navigation

import android.content.Intent
import android.net.Uri
import com.lorrafen.consent2.ui.base.navigation.BaseConsentNavigatorImpl
import com.lorrafen.consent2.ui.consent.navigation.ConsentNavigator

internal class PrivacySettingsNavigatorImpl(
    consentNavigator: ConsentNavigator
) : BaseConsentNavigatorImpl(consentNavigator), PrivacySettingsNavigator {

    override fun openBrowser(url: String) {
        navigator.openActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun openAdvertisingPreferencesFragment() {
        navigator.openAdvertisingPreferencesFragment()
    }

    override fun openBrowserFragment(title: String, url: String) {
        navigator.openBrowserFragment(title, url)
    }
}
