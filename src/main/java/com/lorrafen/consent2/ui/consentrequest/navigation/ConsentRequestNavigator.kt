/*
 * Declares the navigation actions a consent request screen may ask for, extending the base consent
 * navigator with page, browser, ad preferences and close operations.
 */
package com.lorrafen.consent2.ui.consentrequest.navigation

import com.lorrafen.consent2.ui.base.navigation.AdPrefsOpenMode
import com.lorrafen.consent2.ui.base.navigation.BaseConsentNavigator
import com.lorrafen.consent2.ui.consentrequest.ConsentRequestPage

internal interface ConsentRequestNavigator : BaseConsentNavigator {

    fun openConsentRequestPage(page: ConsentRequestPage)

    fun openBrowserFragment(title: String, url: String)

    /**
     * Callers that omit the mode get AdPrefsOpenMode.DEFAULT.
     */
    fun openAdvertisingPreferencesFragment(mode: AdPrefsOpenMode = AdPrefsOpenMode.DEFAULT)

    fun close()

}
