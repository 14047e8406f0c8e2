/*
 * Gives the ad-preferences screens a small set of navigation actions, each forwarding to the
 * ConsentNavigator held by the base class, so screens never call the wider navigator directly.
 */
package com.lorrafen.consent2.ui.adpreferences.navigation

import com.lorrafen.consent2.agreement.gdpr.vendorlist.PurposeData
import com.lorrafen.consent2.ui.base.navigation.BaseConsentNavigatorImpl
import com.lorrafen.consent2.ui.consent.navigation.ConsentNavigator
import com.lorrafen.consent2.ui.consent.navigation.ConsentNavigatorGroup

internal class AdPrefsNavigator(
    navigator: ConsentNavigator
) : BaseConsentNavigatorImpl(navigator) {

    fun openPartners() {
        navigator.openPartnersFragment()
    }

    fun openBrowser(title: String, url: String) {
        navigator.openBrowserFragment(title, url)
    }

    fun openPurposeLearnMore(purposeData: PurposeData) {
        navigator.openPurposeLearnMore(purposeData)
    }

    /**
     * Closes the whole CONSENT group, not only the current screen.
     */
    fun close() {
        navigator.closeGroup(ConsentNavigatorGroup.CONSENT)
    }
}
