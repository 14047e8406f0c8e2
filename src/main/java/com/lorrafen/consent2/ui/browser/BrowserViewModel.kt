/*
 * Drives the in-app browser screen by keeping its view state in LiveData, starting at PageLoading
 * and moving it as the web view reports errors, redirects and finished loads. onError stores a
 * typed error with a localized message, and onRetryClicked turns that into ErrorReloading until a
 * later event settles it. Back presses go first to the view through browserGoBack, and the base
 * class handles back only when the view reports it could not go back.
 */
package com.lorrafen.consent2.ui.browser

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lorrafen.consent2.R
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.ui.base.BaseConsentViewModel
import com.lorrafen.consent2.ui.browser.navigation.BrowserNavigator
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider

import java.util.logging.Level

internal class BrowserViewModel(
    val url: String,
    val screenTitle: String,
    navigator: BrowserNavigator,
    private val resourceProvider: ResourceProvider
) : BaseConsentViewModel<BrowserNavigator>(navigator) {

    private val _browserState = MutableLiveData<BrowserViewState>(BrowserViewState.PageLoading)
    val browserState: LiveData<BrowserViewState> = _browserState

    private val _browserGoBack = MutableLiveData<Unit>()
    val browserGoBack: LiveData<Unit> = _browserGoBack

    fun onRetryClicked() {
        val state = _browserState.value
        if (state is BrowserViewState.ErrorState) {
            // Keeping the type and message leaves the error panel on screen with a retry spinner
            // instead of returning to the full-page progress bar.
            _browserState.value = BrowserViewState.ErrorReloading(state.errorType, state.errorMessage)
        } else {
            _browserState.value = BrowserViewState.PageLoading
        }
    }

    fun onPageFinished() {
        // Only a plain Error blocks this; ErrorReloading is a different class, so a retry whose
        // page finishes loading moves to PageLoaded.
        if (_browserState.value !is BrowserViewState.Error) {
            _browserState.value = BrowserViewState.PageLoaded
        } else {
            if (ConsentLog.isEnabled) {
                ConsentLog.logger.log(
                    Level.CONFIG,
                    "BrowserViewModel can't change state: browser finished load url with error"
                )
            }
        }
    }

    fun onBrowserRedirect() {
        val state = _browserState.value
        if (state is BrowserViewState.ErrorState) {
            // An ErrorReloading falls back to Error with the same type and message, which makes
            // the retry button interactive again.
            _browserState.value = BrowserViewState.Error(state.errorType, state.errorMessage)
        } else {
            _browserState.value = BrowserViewState.PageLoaded
        }
    }

    fun onError(errorType: BrowserErrorType) {
        _browserState.value = BrowserViewState.Error(
            errorType = errorType,
            errorMessage = resourceProvider.getString(
                when (errorType) {
                    BrowserErrorType.CONNECTION_ERROR -> R.string.eb_consent_browser_no_connection
                    BrowserErrorType.NO_EXTERNAL_APP_FOUND, BrowserErrorType.SSL_ERROR, BrowserErrorType.HTTP_ERROR -> R.string.eb_consent_site_connection_error_message
                }
            )
        )
    }

    fun onGoBackCompleted(successful: Boolean) {
        // When the view could not go back, the base class back handling runs instead.
        if (!successful) {
            super.onBackPressed()
        }
    }

    override fun onBackPressed() {
        _browserGoBack.postValue(Unit)
    }
}
