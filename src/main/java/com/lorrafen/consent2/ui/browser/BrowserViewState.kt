/*
 * Models what the browser screen shows: each state fixes whether the web view, error panel and
 * progress bar are visible and whether loading is under way. PageLoading and PageLoaded are
 * singletons. ErrorReloading and Error both carry an error type and message through ErrorState and
 * differ only in whether a reload is running, which decides whether the retry button is
 * interactive or shows its own progress.
 */
package com.lorrafen.consent2.ui.browser

internal sealed class BrowserViewState(
    val isWebViewVisible: Boolean,
    val isErrorVisible: Boolean,
    val isProgressBarVisible: Boolean,
    val isLoading: Boolean
) {

    object PageLoading : BrowserViewState(
        isWebViewVisible = false,
        isErrorVisible = false,
        isProgressBarVisible = true,
        isLoading = true,
    )

    object PageLoaded : BrowserViewState(
        isWebViewVisible = true,
        isErrorVisible = false,
        isProgressBarVisible = false,
        isLoading = false,
    )

    /**
     * Shared by both error states, so callers can read the type and message without checking
     * whether a retry is in flight.
     */
    interface ErrorState {
        val errorMessage: String
        val errorType: BrowserErrorType
        val retryButtonInteractive: Boolean
        val retryProgressVisible: Boolean
    }

    data class ErrorReloading(
        override val errorType: BrowserErrorType,
        override val errorMessage: String
    ) : BrowserViewState(
        isWebViewVisible = false,
        isErrorVisible = true,
        isProgressBarVisible = false,
        isLoading = true
    ), ErrorState {
        override val retryButtonInteractive: Boolean = false
        override val retryProgressVisible: Boolean = true
    }

    data class Error(
        override val errorType: BrowserErrorType,
        override val errorMessage: String
    ) : BrowserViewState(
        isWebViewVisible = false,
        isErrorVisible = true,
        isProgressBarVisible = false,
        isLoading = false
    ), ErrorState {
        override val retryButtonInteractive: Boolean = true
        override val retryProgressVisible: Boolean = false
    }
}
