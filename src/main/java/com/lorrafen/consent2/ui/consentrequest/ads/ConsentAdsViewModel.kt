/*
 * Drives the ads consent page. On creation it sums partner counts from the consent managers and
 * publishes an ads page whose message shows that total. The button handlers then either accept all
 * consent and report the change, or open the advertising preferences screen. Each handler is
 * guarded by the navigator-ready flag.
 */
package com.lorrafen.consent2.ui.consentrequest.ads

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import com.lorrafen.consent2.ConsentManager
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.ui.consentrequest.BaseConsentRequestViewModel
import com.lorrafen.consent2.ui.consentrequest.ConsentRequestPage
import com.lorrafen.consent2.ui.consentrequest.analytics.ConsentRequestLogger
import com.lorrafen.consent2.ui.consentrequest.navigation.ConsentRequestNavigator
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider

import java.util.logging.Level

import kotlinx.coroutines.launch

internal class ConsentAdsViewModel(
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
        // Counting suspends, so the page state is set from a viewModelScope coroutine, which is
        // cancelled if the view model is cleared first.
        viewModelScope.launch {
            _pageState.value = ConsentRequestPage.ConsentAdsPage(
                params = listOf(calculateVendorCount(consentManager).toString())
            )
        }
    }

    /**
     * Sums four partner counts. For example, iab 100, bool 20, agap 5 and analytics 3 give 128,
     * which becomes the string "128" that fills the page's dynamic placeholder.
     */
    private suspend fun calculateVendorCount(consentManager: ConsentManager): Int {
        val iabGdprCount = consentManager.gdprManager.getIabPartnersCount()
        val agregateGdprCount =  consentManager.gdprManager.getBoolPartnersCount()
        val agapCount = consentManager.agapManager.getPartnersCount()
        val analyticsCount = consentManager.privacyManager.getPartnersCount()

        // The check avoids building the log string when logging is off.
        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(
                Level.FINE,
                "Partners count: iab=$iabGdprCount, bool=$agregateGdprCount, agap=$agapCount, analytics=$analyticsCount"
            )
        }

        return iabGdprCount + agregateGdprCount + analyticsCount + agapCount
    }

    /**
     * Clearing the flag first makes repeat taps do nothing until it is set again. Acceptance is
     * logged before the consents change, and the GDPR manager is notified afterwards.
     */
    override fun positiveActionClicked() {
        if (isNavigatorReady) {
            isNavigatorReady = false
            with(navigator) {
                consentLogger.logAdsConsentAcceptClicked()
                consentManager.acceptAllConsent()
                consentManager.gdprManager.notifyConsentModifyAction()
            }
        }
    }

    /**
     * Uses the same guard as the positive action, so a see-more tap cannot open preferences twice.
     */
    override fun messageActionClicked() {
        if (isNavigatorReady) {
            isNavigatorReady = false
            navigator.openAdvertisingPreferencesFragment()
        }
    }
}
