package com.lorrafen.consent2.ui.consent.navigation

import android.content.Intent

import com.lorrafen.consent2.agreement.gdpr.vendorlist.PurposeData
import com.lorrafen.consent2.ui.base.navigation.AdPrefsOpenMode
import com.lorrafen.consent2.ui.base.navigation.PrivacySettingsFragmentOpenMode
import com.lorrafen.consent2.ui.consentrequest.ConsentRequestPage

/**
 * Controls fragment replacement stack. Adds logic for replacing consent fragments and
 * detecting when fragment stack is empty.
 */
internal interface ConsentNavigator {

    /**
     * Opens new consent page inside consent group.
     */
    fun openConsentRequestPage(page: ConsentRequestPage)

    /**
     * Opens new [PrivacySettingsFragment].
     */
    fun openPrivacySettingsFragment(
        mode: PrivacySettingsFragmentOpenMode = PrivacySettingsFragmentOpenMode.DEFAULT
    )

    /**
     * Opens new [BrowserFragment].
     */
    fun openBrowserFragment(title: String, url: String)

    /**
     * Opens new [PurposesFragment].
     */
    fun openAdvertisingPreferencesFragment(
        mode: AdPrefsOpenMode = AdPrefsOpenMode.DEFAULT
    )

    /**
     * Opens new [PartnersFragment].
     */
    fun openPartnersFragment()

    /**
     * Open [PurposeLearnMoreFragment].
     */
    fun openPurposeLearnMore(purposeData: PurposeData)

    /**
     * Closes the fragments of [closeGroup] on top of the back stack. If the whole back stack
     * belongs to [closeGroup], clears it and signals that the screen is ready to finish.
     */
    fun closeGroup(closeGroup: ConsentNavigatorGroup)

    /**
     * Go back to the previous screen in [ConsentActivity].
     * If no screen in back stack then finish [ConsentActivity].
     *
     * @return true if there was a back operation performed, otherwise false.
     */
    fun back(): Boolean

    /**
     * Closes current fragment in [ConsentActivity].
     */
    fun closeCurrentFragment()

    /**
     * Open new [Activity].
     */
    fun openActivity(intent: Intent)
}
