/*
 * Drives the easy-options consent request page: it sets its page state on creation, moves forward
 * to the easy consent page on the positive action and goes back on back press. Both actions do
 * nothing until the base class reports the navigator ready.
 */
package com.lorrafen.consent2.ui.consentrequest.options

import androidx.lifecycle.SavedStateHandle

import com.lorrafen.consent2.ConsentManager
import com.lorrafen.consent2.ui.consentrequest.BaseConsentRequestViewModel
import com.lorrafen.consent2.ui.consentrequest.ConsentRequestPage
import com.lorrafen.consent2.ui.consentrequest.analytics.ConsentRequestLogger
import com.lorrafen.consent2.ui.consentrequest.navigation.ConsentRequestNavigator
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider

internal class ConsentEasyOptionsViewModel(
    navigator: ConsentRequestNavigator,
    consentManager: ConsentManager,
    consentLogger: ConsentRequestLogger,
    resourceProvider: ResourceProvider,
    savedStateHandle: SavedStateHandle
) : BaseConsentRequestViewModel(navigator, resourceProvider, consentManager, consentLogger, savedStateHandle) {

    /**
     * Page state is set once at construction, so observers see ConsentEasyOptionsPage from the
     * start.
     */
    init {
        _pageState.value = ConsentRequestPage.ConsentEasyOptionsPage
    }

    override fun positiveActionClicked() {
        // Clicks that arrive before the navigator is ready are dropped, not queued.
        if (isNavigatorReady) {
            navigator.openConsentRequestPage(ConsentRequestPage.ConsentEasyPage)
        }
    }

    override fun onBackPressed() {
        if (isNavigatorReady) {
            navigator.back()
        }
    }
}
