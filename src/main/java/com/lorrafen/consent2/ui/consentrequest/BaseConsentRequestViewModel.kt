/*
 * Holds the page state shared with the fragment and turns consent manager state changes and user
 * clicks into navigator calls. At construction it collects the manager's Rx request state as a
 * flow in viewModelScope and closes the navigator on FINISH. Message links are parsed into a
 * LinkAction. Most navigation is guarded by isNavigatorReady, which is cleared before navigating,
 * so later clicks are ignored while it stays false. Subclasses provide the positive action and may
 * override the message action, state handling and back behaviour.
 */
package com.lorrafen.consent2.ui.consentrequest

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.lorrafen.consent2.ConsentManager
import com.lorrafen.consent2.ConsentRequestState
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.ui.base.BaseConsentViewModel
import com.lorrafen.consent2.ui.base.navigation.AdPrefsOpenMode
import com.lorrafen.consent2.ui.base.navigation.LinkAction
import com.lorrafen.consent2.ui.consentrequest.analytics.ConsentRequestLogger
import com.lorrafen.consent2.ui.consentrequest.navigation.ConsentRequestNavigator
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider
import java.util.logging.Level
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow

/**
 * Prefix for warning log lines emitted by this view model.
 */
private const val TAG = "[ConsentRequestViewModel]"

/**
 * Implementation of [BaseConsentViewModel] for all types of consent request pages.
 */
internal abstract class BaseConsentRequestViewModel(
    navigator: ConsentRequestNavigator,
    val resourceProvider: ResourceProvider,
    protected val consentManager: ConsentManager,
    protected val consentLogger: ConsentRequestLogger,
    protected val savedStateHandle: SavedStateHandle,
) : BaseConsentViewModel<ConsentRequestNavigator>(navigator) {

    /**
     * Written only by subclasses; the fragment observes the read-only view below.
     */
    protected val _pageState = MutableLiveData<ConsentRequestPage>()
    val pageState: LiveData<ConsentRequestPage> = _pageState

    init {
        // Collection runs until viewModelScope is cancelled when the view model is cleared.
        viewModelScope.launch {
            consentManager.consentRequestState
                .asFlow()
                .collect { processConsentRequestStateChange(it) }
        }
    }

    /**
     * Process consent request state change.
     */
    protected open fun processConsentRequestStateChange(state: ConsentRequestState) {
        // Only FINISH is acted on here; subclasses can override to react to other states.
        when (state) {
            ConsentRequestState.FINISH -> {
                // The flag is forced true and then cleared, so every FINISH closes the navigator
                // and leaves the flag false.
                isNavigatorReady = true
                if (isNavigatorReady) {
                    isNavigatorReady = false
                    navigator.close()
                }
            }
            else -> Unit
        }
    }

    /**
     * Action clicked when user selects item in message.
     */
    fun actionClicked(action: String?, screenName: String) {
        // Find known action
        val linkAction = LinkAction.fromAction(action)
        // A null or unrecognised action is ignored; a warning is logged only when consent logging
        // is enabled.
        if (linkAction == null) {
            if (ConsentLog.isEnabled) {
                ConsentLog.logger.log(Level.WARNING, "$TAG action=$action should be implemented")
            }
            return
        }
        when (linkAction) {
            is LinkAction.UrlAction -> {
                // The URL click is logged with the screen name before the browser page opens with
                // a localized title.
                if (isNavigatorReady) {
                    isNavigatorReady = false
                    consentLogger.logUrlClicked(linkAction.url, screenName)
                    navigator.openBrowserFragment(
                        resourceProvider.getString(linkAction.titleResId),
                        linkAction.url
                    )
                }
            }
            is LinkAction.ScreenAction -> when (linkAction) {
                // Open easy options page.
                LinkAction.ScreenAction.open_option_screen -> {
                    if (isNavigatorReady) {
                        // Unlike the other branches, this one leaves isNavigatorReady set.
                        navigator.openConsentRequestPage(ConsentRequestPage.ConsentEasyOptionsPage)
                    }
                }
                // Open advertising preferences with legitimate interest.
                LinkAction.ScreenAction.open_leg_int -> {
                    if (isNavigatorReady) {
                        isNavigatorReady = false
                        navigator.openAdvertisingPreferencesFragment(AdPrefsOpenMode.SHOW_LEGITIMATE_INTEREST)
                    }
                }
            }
        }
    }

    /**
     * User clicked positive action button.
     */
    abstract fun positiveActionClicked()

    /**
     * User clicked message action button.
     */
    open fun messageActionClicked() = Unit

    /**
     * The toolbar back icon behaves exactly like the system back press, which does nothing here
     * unless a subclass overrides it.
     */
    override fun onNavigationClick() = onBackPressed()

    override fun onBackPressed() {}
}
