/*
 * Shows a titled URL in a WebView and routes WebView errors, page-finish events and back requests
 * to the view model. Arguments built by createArguments feed the factory that creates the view
 * model. Each browserState value passes through slowDownUpdates before renderView updates the
 * views and starts any load. PDF downloads and some error retries open the URL in another app
 * instead, and the result of that hand-off is reported back.
 */
package com.lorrafen.consent2.ui.browser

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.lorrafen.consent2.R
import com.lorrafen.consent2.databinding.EbConsentBrowserFragmentBinding
import com.lorrafen.consent2.ui.base.BaseConsentFragment
import com.lorrafen.consent2.ui.browser.navigation.BrowserNavigator
import com.lorrafen.consent2.ui.utils.activity.showFullscreenWithSystemUi
import com.lorrafen.consent2.ui.utils.animation.ConsentAnimationsHelper
import com.lorrafen.consent2.ui.utils.lifecycle.slowDownUpdates
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider
import com.lorrafen.consent2.ui.utils.view.autoSizeTitle
import com.lorrafen.consent2.ui.utils.view.setTextVisible
import com.lorrafen.extensions.removeFromParent
import com.lorrafen.extensions.viewBinding

@Suppress("ViewConstructor")
internal class BrowserFragment(
    private val navigator: BrowserNavigator,
    private val resourceProvider: ResourceProvider,
    private val animationsHelper: ConsentAnimationsHelper
) : BaseConsentFragment<BrowserViewModel>(R.layout.eb_consent_browser_fragment) {

    companion object {
        private const val KEY_URL = "KEY_URL"
        private const val KEY_TITLE = "KEY_TITLE"
        private const val MIME_TYPE_PDF = "application/pdf"
        private const val SLOW_DOWN_UI_RATE_MS = 300L

        /**
         * These keys are read back by the view model factory. A missing value becomes an empty
         * string there.
         */
        fun createArguments(url: String, title: String): Bundle {
            return Bundle().apply {
                putString(KEY_URL, url)
                putString(KEY_TITLE, title)
            }
        }
    }

    // The WebView is detached and destroyed when the binding is released
    private val binding by viewBinding(EbConsentBrowserFragmentBinding::bind) {
        webview.removeFromParent(true)
        webview.destroy()
    }

    /**
     * Created lazily on first access. requireArguments throws if the fragment was built without
     * arguments.
     */
    override val viewModel: BrowserViewModel by viewModels {
        BrowserViewModelFactory(
            url = requireArguments().getString(KEY_URL) ?: "",
            screenTitle = requireArguments().getString(KEY_TITLE) ?: "",
            navigator = navigator,
            resourceProvider = resourceProvider
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()

        activity.showFullscreenWithSystemUi()

        with(binding.toolbar) {
            title = viewModel.screenTitle
            setNavigationOnClickListener { viewModel.onNavigationClick() }
            autoSizeTitle()
        }

        binding.errorContent.retryAction.setOnClickListener {
            viewModel.onRetryClicked()
        }

        with(binding.webview) {
            with(settings) {
                // Pins text zoom at 100 percent, so page text is drawn at its own size.
                textZoom = 100
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
            }
            // Restores the back/forward history written in onSaveInstanceState. On a fresh start,
            // the page loads only when a loading state arrives.
            if (savedInstanceState != null) {
                restoreState(savedInstanceState)
            }
            webViewClient = object : BrowserWebClient() {
                override fun onError(errorType: BrowserErrorType) {
                    viewModel.onError(errorType)
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    viewModel.onPageFinished()
                }
            }
            // Only PDF downloads are handled, by handing the URL to another app. Other MIME types
            // and a null URL are ignored.
            setDownloadListener { url: String?, _: String?, _: String?, mimeType: String?, _: Long ->
                if (url != null) {
                    if (mimeType == MIME_TYPE_PDF) {
                        openUrlInBrowser(url)
                    }
                }
            }
        }

        viewModel.browserState
            .slowDownUpdates(SLOW_DOWN_UI_RATE_MS, lifecycleScope)
            .observe(viewLifecycleOwner) { state -> renderView(state) }

        // Each back request is answered with whether the WebView actually had history to go back
        // into.
        viewModel.browserGoBack.observe(viewLifecycleOwner) {
            if (binding.webview.canGoBack()) {
                binding.webview.goBack()
                viewModel.onGoBackCompleted(successful = true)
            } else {
                viewModel.onGoBackCompleted(successful = false)
            }
        }
    }

    private fun openUrlInBrowser(
        url: String
    ) {
        // runCatching catches any exception from startActivity, such as no app being able to open
        // the URL. That case is reported as NO_EXTERNAL_APP_FOUND, and a successful launch is
        // reported as a redirect.
        runCatching {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }.also {
                startActivity(it)
            }
        }.onSuccess {
            viewModel.onBrowserRedirect()
        }.onFailure {
            viewModel.onError(BrowserErrorType.NO_EXTERNAL_APP_FOUND)
        }
    }

    /**
     * Runs for every throttled state. The loading branch at the end starts a new load each time it
     * sees a loading state.
     */
    private fun renderView(viewState: BrowserViewState) {
        if (viewState.isWebViewVisible) {
            animationsHelper.fadeIn(binding.webview)
        } else {
            animationsHelper.fadeOut(binding.webview)
        }
        binding.progressBar.isVisible = viewState.isProgressBarVisible
        binding.errorContent.errorContainer.isVisible = viewState.isErrorVisible
        // Only error states carry a message and retry controls. For other states, these views keep
        // their last values and only the container's visibility changes.
        if (viewState is BrowserViewState.ErrorState) {
            binding.errorContent.errorMessage.text = viewState.errorMessage
            binding.errorContent.retryProgressBar.isVisible = viewState.retryProgressVisible
            binding.errorContent.retryAction.run {
                setTextVisible(viewState.retryButtonInteractive)
                isEnabled = viewState.retryButtonInteractive
                // The button shows as selected exactly when it is disabled. For example,
                // retryButtonInteractive false gives isEnabled false and isSelected true.
                isSelected = !isEnabled
            }
        }
        if (viewState.isLoading) {
            // A retry after any error other than HTTP_ERROR opens the URL externally instead of
            // reloading it. Every other loading state, including an HTTP_ERROR retry, loads the
            // page in the WebView.
            if (
                viewState is BrowserViewState.ErrorReloading &&
                viewState.errorType != BrowserErrorType.HTTP_ERROR
            ) {
                openUrlInBrowser(viewModel.url)
            } else {
                binding.webview.loadUrl(viewModel.url)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Mirrors the fragment lifecycle so WebView animations and similar processing pause while
        // the fragment is not resumed.
        binding.webview.onResume()
    }

    override fun onPause() {
        binding.webview.onPause()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes into the same bundle that onViewCreated later passes to restoreState.
        binding.webview.saveState(outState)
        super.onSaveInstanceState(outState)
    }
}
