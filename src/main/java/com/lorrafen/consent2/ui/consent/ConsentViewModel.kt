/*
 * Drives the consent screen: onStart picks a path from the open mode, posts a ConsentUiState to
 * LiveData for the UI, and asks the navigator to open the matching page. A coroutine on
 * viewModelScope finishes the flow whenever the navigator signals it is ready. In the NORMAL and
 * UPDATE modes, a second coroutine reads the consent request state once and then either shows
 * consent or finishes. While the UI shows ShowUpdateApp, that outcome is parked in pendingState
 * and applied only when the intent-sender result arrives through onAppUpdateFinished.
 */
package com.lorrafen.consent2.ui.consent

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope

import com.lorrafen.consent2.ConsentManager
import com.lorrafen.consent2.ConsentRequestState
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsCache
import com.lorrafen.consent2.ui.base.navigation.LinkAction
import com.lorrafen.consent2.ui.base.navigation.PrivacySettingsFragmentOpenMode
import com.lorrafen.consent2.ui.consent.navigation.ConsentNavigatorExt
import com.lorrafen.consent2.ui.consentrequest.ConsentRequestPage
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider

import java.util.logging.Level

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.rx2.await

private const val EASY_SPLASH_FLOW_DURATION_MS = 1000L

private const val TAG = "[ConsentViewModel]"

internal class ConsentViewModel(
    private val navigator: ConsentNavigatorExt,
    private val openMode: ConsentOpenMode,
    private val consentManager: ConsentManager,
    private val resourceProvider: ResourceProvider,
    val adPrefsCache: AdPrefsCache,
) : ViewModel() {

    private val _uiState = MutableLiveData<ConsentUiState>()
    /**
     * Consecutive equal states are dropped, so observers are not re-notified when the same state
     * is posted twice in a row.
     */
    val uiState: LiveData<ConsentUiState> = _uiState.distinctUntilChanged()

    //Pending state from App Update flow
    private var pendingState: ConsentUiState? = null
    private var isReadyToFinishJob: Job? = null
    /**
     * Set on every onStart; until then no intent-sender result can reach onAppUpdateFinished.
     */
    private var activityResultLauncher: ActivityResultLauncher<IntentSenderRequest>? = null

    fun onStart(activity: ComponentActivity, isFirstStart: Boolean) {
        // The result lambda ignores the result code, so any outcome of the launched intent sender
        // leads to onAppUpdateFinished.
        activityResultLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) {
            onAppUpdateFinished()
        }

        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(Level.CONFIG, "$TAG start flow with mode=$openMode")
        }
        // Subscribed before the mode switch so that every mode can end the flow once the navigator
        // is ready to finish.
        subscribeToIsReadyToFinish()
        when (openMode) {
            ConsentOpenMode.NORMAL -> {
                viewModelScope.launch {
                    // On a later start, Loading and the one-second pause are skipped,
                    // consentManager.start is not called again, and no page is reopened.
                    if (isFirstStart) {
                        _uiState.postValue(ConsentUiState.Loading)
                        withContext(Dispatchers.Default) {
                            //To show loading screen for some time even if consent already responded
                            delay(EASY_SPLASH_FLOW_DURATION_MS)
                        }
                        // This launches its own coroutine, so reading the request state runs
                        // alongside consentManager.start rather than after it completes.
                        subscribeToConsentNavigation(true)
                        consentManager.start().await()
                    } else {
                        subscribeToConsentNavigation(false)
                    }
                }
            }
            ConsentOpenMode.UPDATE -> {
                subscribeToConsentNavigation(isFirstStart)
            }
            ConsentOpenMode.PRIVACY_SETTINGS -> {
                // The fixed-target modes only restore the UI state on a repeated start; the
                // destination screen is opened only when isFirstStart is true.
                _uiState.postValue(ConsentUiState.ShowConsent(ConsentRequestState.SHOW_EASY_CONSENT))
                if (isFirstStart) {
                    navigator.openPrivacySettingsFragment()
                }
            }
            ConsentOpenMode.PRIVACY_SETTINGS_NEW_LINK -> {
                _uiState.postValue(ConsentUiState.ShowConsent(ConsentRequestState.SHOW_EASY_CONSENT))
                if (isFirstStart) {
                    navigator.openPrivacySettingsFragment(PrivacySettingsFragmentOpenMode.NEW_LINK)
                }
            }
            ConsentOpenMode.TERMS -> {
                _uiState.postValue(ConsentUiState.ShowConsent(ConsentRequestState.SHOW_EASY_CONSENT))
                if (isFirstStart) {
                    val terms = LinkAction.UrlAction.open_terms_url
                    navigator.openBrowserFragment(
                        resourceProvider.getString(terms.titleResId),
                        terms.url
                    )
                }
            }
            ConsentOpenMode.PRIVACY_POLICY -> {
                _uiState.postValue(ConsentUiState.ShowConsent(ConsentRequestState.SHOW_EASY_CONSENT))
                if (isFirstStart) {
                    val privacy = LinkAction.UrlAction.open_privacy_url
                    navigator.openBrowserFragment(
                        resourceProvider.getString(privacy.titleResId),
                        privacy.url
                    )
                }
            }
            ConsentOpenMode.AD_PREFS -> {
                _uiState.postValue(ConsentUiState.ShowConsent(ConsentRequestState.SHOW_ADS_CONSENT))
                if (isFirstStart) {
                    navigator.openAdvertisingPreferencesFragment()
                }
            }
        }
    }

    fun onBackPressed() {
        //do nothing
    }

    private fun onAppUpdateFinished() {
        // Applies whatever subscribeToConsentNavigation stashed while the update prompt was
        // visible.
        when (pendingState) {
            ConsentUiState.ConsentFinished -> finish()
            is ConsentUiState.ShowConsent -> {
                val consentState = pendingState as ConsentUiState.ShowConsent
                // true forces the consent page to be opened, because it was never opened while the
                // outcome was parked.
                showConsent(consentState.requestState, true)
            }
            ConsentUiState.Loading -> {
                //Update wasn't required - nothing to do here
            }
            is ConsentUiState.ShowUpdateApp,
            null -> {
                // With nothing pending, the update prompt is replaced by Loading only if it is
                // still the current state.
                if (_uiState.value == ConsentUiState.ShowUpdateApp) {
                    _uiState.postValue(ConsentUiState.Loading)
                }
            }
        }
    }

    private fun subscribeToIsReadyToFinish() {
        if (isReadyToFinishJob?.isActive == true) return
        isReadyToFinishJob = viewModelScope.launch {
            // Every emission finishes the flow. Collection stops only when viewModelScope is
            // cancelled.
            navigator.isReadyToFinish().asFlow().collect {
                finish()
            }
        }
    }

    private fun subscribeToConsentNavigation(isFirstStart: Boolean) {
        viewModelScope.launch {
            // Only the first emitted state is used. If the stream completes empty, firstOrError
            // signals NoSuchElementException and await rethrows it inside this coroutine.
            val currentRequestState =
                consentManager.consentRequestState.firstOrError().await()
            if (currentRequestState != ConsentRequestState.FINISH) {
                // While the update prompt is showing, the result is stored in pendingState instead
                // of being applied.
                if (_uiState.value == ConsentUiState.ShowUpdateApp) {
                    pendingState = ConsentUiState.ShowConsent(currentRequestState)
                } else {
                    showConsent(currentRequestState, isFirstStart)
                }
            } else {
                if (_uiState.value == ConsentUiState.ShowUpdateApp) {
                    pendingState = ConsentUiState.ConsentFinished
                } else {
                    finish()
                }
            }
        }
    }

    private fun showConsent(
        initialState: ConsentRequestState,
        isFirstStart: Boolean
    ) {
        _uiState.postValue(ConsentUiState.ShowConsent(initialState))
        if (isFirstStart) {
            // SHOW_ADS_CONSENT opens the ads page; every other non-finish state falls back to the
            // easy page.
            val page = when (initialState) {
                ConsentRequestState.SHOW_EASY_CONSENT -> ConsentRequestPage.ConsentEasyPage
                ConsentRequestState.SHOW_ADS_CONSENT -> ConsentRequestPage.ConsentAdsPage()
                else -> ConsentRequestPage.ConsentEasyPage
            }
            navigator.openConsentRequestPage(page)
        }
    }

    private fun finish() {
        // The navigator is cleared before ConsentFinished is posted, so observers reacting to the
        // finish find no consent pages left.
        navigator.clear()
        _uiState.postValue(ConsentUiState.ConsentFinished)
    }

}
