/*
 * Drives the easy consent page. It marks the page state on creation, opens the ads consent page
 * once when the consent request state asks for it, and forwards accept taps to the consent manager
 * and logger.
 */
package com.lorrafen.consent2.ui.consentrequest.easy

import androidx.lifecycle.SavedStateHandle
import com.lorrafen.consent2.ConsentManager
import com.lorrafen.consent2.ConsentRequestState
import com.lorrafen.consent2.ui.consentrequest.BaseConsentRequestViewModel
import com.lorrafen.consent2.ui.consentrequest.ConsentRequestPage
import com.lorrafen.consent2.ui.consentrequest.analytics.ConsentRequestLogger
import com.lorrafen.consent2.ui.consentrequest.navigation.ConsentRequestNavigator
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider

internal class ConsentEasyViewModel(
    navigator: ConsentRequestNavigator,
    consentManager: ConsentManager,
    consentLogger: ConsentRequestLogger,
    resourceProvider: ResourceProvider,
    savedStateHandle: SavedStateHandle
) : BaseConsentRequestViewModel(
    navigator = navigator,
    resourceProvider = resourceProvider,
    consentManager = consentManager,
    consentLogger = consentLogger,
    savedStateHandle = savedStateHandle
) {

    init {
        _pageState.value = ConsentRequestPage.ConsentEasyPage
    }

    override fun processConsentRequestStateChange(state: ConsentRequestState) {
        super.processConsentRequestStateChange(state)

        // The flag lives in SavedStateHandle, so a view model recreated after process death does
        // not open the ads page a second time; a missing value counts as not shown.
        val isAdsConsentShown = savedStateHandle.get<Boolean>(KEY_ADS_CONSENT_SHOWN) ?: false

        if (state == ConsentRequestState.SHOW_ADS_CONSENT && !isAdsConsentShown) {
            isNavigatorReady = true
            if (isNavigatorReady) {
                isNavigatorReady = false
                navigator.openConsentRequestPage(ConsentRequestPage.ConsentAdsPage())
                savedStateHandle[KEY_ADS_CONSENT_SHOWN] = true
            }
        }
    }

    override fun positiveActionClicked() {
        // Clearing the flag first turns repeated taps into no-ops until it is set again, so
        // acceptEasyConsent and the log event fire once per ready state.
        if (isNavigatorReady) {
            isNavigatorReady = false
            consentManager.acceptEasyConsent()
            consentLogger.logEasyConsentAcceptClicked()
        }
    }
}
