/*
 * Shows the privacy settings web page in a WebView, driven entirely by PrivacySettingsViewModel
 * through LiveData. browserRequest makes the fragment call loadUrl with headers. browserState
 * switches the WebView and progress bar and raises an error dialog. browserGoBack moves back
 * through the WebView history and reports the result. The web client sends page-finished,
 * URL-override and error callbacks back to the view model. The open mode travels in the arguments
 * bundle, the WebView follows the fragment's resume and pause, and it is destroyed when the
 * binding is released.
 */
package com.lorrafen.consent2.ui.privacysettings

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.lorrafen.consent2.R
import com.lorrafen.consent2.databinding.EbConsentPrivacySettingsFragmentBinding
import com.lorrafen.consent2.ui.base.BaseConsentFragment
import com.lorrafen.consent2.ui.base.navigation.PrivacySettingsFragmentOpenMode
import com.lorrafen.consent2.ui.utils.activity.showFullscreenWithSystemUi
import com.lorrafen.consent2.ui.utils.alert.ConsentAlertDialogBuilder
import com.lorrafen.consent2.ui.utils.animation.ConsentAnimationsHelper
import com.lorrafen.consent2.ui.utils.lifecycle.atLeastResumed
import com.lorrafen.consent2.ui.utils.view.autoSizeTitle
import com.lorrafen.extensions.removeFromParent
import com.lorrafen.extensions.viewBinding

internal class PrivacySettingsFragment(
    private val viewModelFactoryProducer: (PrivacySettingsFragment) -> ViewModelProvider.Factory,
    private val animationsHelper: ConsentAnimationsHelper
) : BaseConsentFragment<PrivacySettingsViewModel>(R.layout.eb_consent_privacy_settings_fragment) {

    companion object {
        private const val KEY_OPEN_MODE = "KEY_OPEN_MODE"

        /**
         * The int written here is read back by the openMode getter through
         * PrivacySettingsFragmentOpenMode.fromInt, so both sides must use the same code.
         */
        fun createArguments(openMode: PrivacySettingsFragmentOpenMode): Bundle {
            return Bundle().also {
                it.putInt(KEY_OPEN_MODE, openMode.code)
            }
        }
    }

    /**
     * When the binding is released, the WebView is taken out of its parent first and then
     * destroyed, so the destroyed instance is no longer attached to the view tree.
     */
    private val binding by viewBinding(EbConsentPrivacySettingsFragmentBinding::bind) {
        webview.removeFromParent(true)
        webview.destroy()
    }

    /**
     * The factory comes from the producer passed to the constructor, called with this fragment.
     */
    override val viewModel by viewModels<PrivacySettingsViewModel> {
        viewModelFactoryProducer(this)
    }

    val openMode: PrivacySettingsFragmentOpenMode
        get() {
            // requireArguments() throws if the fragment has no arguments bundle; if the bundle
            // lacks the key, getInt returns 0 and that is passed to fromInt.
            val code = requireArguments().getInt(KEY_OPEN_MODE)
            return PrivacySettingsFragmentOpenMode.fromInt(code)
        }

    /**
     * Keeps the last error dialog so that a repeated Error state does not stack a second dialog on
     * a visible one.
     */
    private var errorDialog: AlertDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().showFullscreenWithSystemUi()

        binding.toolbar
            .apply {
                setNavigationOnClickListener { viewModel.onNavigationClick() }
            }.autoSizeTitle()

        binding.webview
            .apply {
                settings.apply {
                    // Every load skips the WebView cache and fetches the page again.
                    cacheMode = WebSettings.LOAD_NO_CACHE
                    javaScriptEnabled = true
                }
                webViewClient = object : PrivacySettingsWebClient() {
                    override fun onPageFinished(view: WebView, url: String) {
                        super.onPageFinished(view, url)
                        viewModel.onPageFinished()
                    }

                    // The view model's Boolean is returned unchanged, so the view model alone
                    // decides which URLs are overridden.
                    override fun shouldOverrideUrlLoading(
                        url: String
                    ): Boolean = viewModel.shouldOverrideUrlLoading(url)

                    override fun onReceivedError(errorCode: Int) {
                        viewModel.onError(errorCode)
                    }
                }
            }

        viewModel.title.observe(viewLifecycleOwner) {
            binding.toolbar.title = it
        }

        viewModel.browserState.observe(viewLifecycleOwner) { viewState ->
            renderView(viewState)
        }
        // This is a second observer on the same LiveData, registered with the owner from
        // atLeastResumed(). It ignores every state except Error, while the observer above renders
        // visibility for every state.
        viewModel.browserState
            .observe(viewLifecycleOwner.atLeastResumed()) { viewState ->
                when (viewState) {
                    is PrivacySettingsViewState.Error -> {
                        val currentErrorDialog = errorDialog
                        // A dialog is shown only when none exists or the previous one is no longer
                        // showing; two Error emissions while a dialog is open produce one dialog.
                        if (currentErrorDialog == null ||
                            !currentErrorDialog.isShowing
                        ) {
                            showErrorDialog(viewState)
                        }
                    }
                    else -> Unit
                }
            }

        viewModel.browserRequest.observe(viewLifecycleOwner) { (url, headers) ->
            viewModel.onLoadStarted()
            binding.webview
                .loadUrl(url, headers)
        }

        viewModel.browserGoBack.observe(viewLifecycleOwner) {
            if (binding.webview.canGoBack()) {
                binding.webview.goBack()
                // The view model gets true only when history existed and goBack ran, and false
                // otherwise.
                viewModel.onGoBackCompleted(true)
            } else {
                viewModel.onGoBackCompleted(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // These calls pass the fragment's resume and pause on to the WebView's own onResume and
        // onPause.
        binding.webview.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.webview.onPause()
    }

    private fun renderView(viewState: PrivacySettingsViewState) {
        if (viewState.isWebViewVisible) {
            animationsHelper.fadeIn(binding.webview)
        } else {
            animationsHelper.fadeOut(binding.webview)
        }
        binding.progressBar.isVisible = viewState.isProgressBarVisible
    }

    private fun showErrorDialog(viewState: PrivacySettingsViewState.Error) {
        // The dialog cannot be cancelled, so its only exit is the OK button, which calls
        // viewModel.close().
        errorDialog = ConsentAlertDialogBuilder(requireContext())
            .setTitle(viewState.errorTitle)
            .setMessage(viewState.errorMessage)
            .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.close() }
            .setCancelable(false)
            .create()
            .apply {
                show()
            }
    }

}
