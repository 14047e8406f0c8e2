/*
 * Adapts a ConsentNavigator to the ConsentRequestNavigator interface by forwarding each call to
 * the navigator held through BaseConsentNavigatorImpl, so request screens only see the narrower
 * set of actions.
 */
package com.lorrafen.consent2.ui.consentrequest.navigation

import com.lorrafen.consent2.ui.base.navigation.AdPrefsOpenMode
import com.lorrafen.consent2.ui.base.navigation.BaseConsentNavigatorImpl
import com.lorrafen.consent2.ui.consent.navigation.ConsentNavigator
import com.lorrafen.consent2.ui.consent.navigation.ConsentNavigatorGroup
import com.lorrafen.consent2.ui.consentrequest.ConsentRequestPage

internal class ConsentRequestNavigatorImpl(navigator: ConsentNavigator) : BaseConsentNavigatorImpl(navigator), ConsentRequestNavigator {

    override fun openConsentRequestPage(page: ConsentRequestPage) {
        navigator.openConsentRequestPage(page)
    }

    override fun openBrowserFragment(title: String, url: String) {
        navigator.openBrowserFragment(title, url)
    }

    /**
     * The mode always arrives filled in here, because overriding functions cannot redeclare
     * defaults and the interface's default applies to callers.
     */
    override fun openAdvertisingPreferencesFragment(mode: AdPrefsOpenMode) {
        navigator.openAdvertisingPreferencesFragment(mode)
    }

    /**
     * Closing passes ConsentNavigatorGroup.CONSENT to closeGroup, acting on that whole group
     * rather than stepping back one screen.
     */
    override fun close() {
        navigator.closeGroup(ConsentNavigatorGroup.CONSENT)
    }
}
