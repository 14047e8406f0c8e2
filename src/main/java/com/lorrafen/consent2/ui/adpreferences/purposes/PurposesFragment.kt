/*
 * Shows the ad preferences purposes screen: a toolbar, a vertical list of purpose groups, a
 * progress bar and two exit buttons, all driven by PurposesViewModel. The view model comes from
 * the factory that the constructor lambda produces. The open mode is read back from the arguments
 * that createArguments builds. onViewCreated sets up the views first and then subscribes to
 * view-model LiveData for list items, button state, progress and one-off dialog commands. Clicks
 * and dialog answers go back as view-model calls.
 */
package com.lorrafen.consent2.ui.adpreferences.purposes

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.lorrafen.consent2.R
import com.lorrafen.consent2.databinding.EbConsentAdPrefsFragmentBinding
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsCommand
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsListDecoration
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import com.lorrafen.consent2.ui.base.BaseConsentFragment
import com.lorrafen.consent2.ui.base.navigation.AdPrefsOpenMode
import com.lorrafen.consent2.ui.utils.activity.showFullscreenWithSystemUi
import com.lorrafen.consent2.ui.utils.alert.ConsentAlertDialogBuilder
import com.lorrafen.consent2.ui.utils.view.autoSizeTitle
import com.lorrafen.extensions.viewBinding

/**
 * The fragment takes a lambda rather than a ready factory, so the factory is built only when the
 * view model is first requested, and this fragment is passed to it.
 */
internal class PurposesFragment(
    private val viewModelFactoryProducer: (PurposesFragment) -> ViewModelProvider.Factory
) : BaseConsentFragment<PurposesViewModel>(
    contentLayoutId = R.layout.eb_consent_ad_prefs_fragment
) {

    /**
     * Ad prefs open mode.
     */
    val openMode: AdPrefsOpenMode
        get() {
            // requireArguments throws IllegalStateException when the fragment has no arguments;
            // getInt returns 0 when KEY_OPEN_MODE is absent, and fromInt then has to map that 0.
            val arguments = requireArguments()
            val id = arguments.getInt(KEY_OPEN_MODE)
            return AdPrefsOpenMode.fromInt(id)
        }

    /**
     * The view model is created lazily on first access and scoped to this fragment, so it outlives
     * view recreation and configuration changes while the fragment exists.
     */
    override val viewModel: PurposesViewModel by viewModels {
        viewModelFactoryProducer(this)
    }

    private val binding: EbConsentAdPrefsFragmentBinding by viewBinding(
        EbConsentAdPrefsFragmentBinding::bind
    )

    /**
     * This is set in onViewCreated before the purposeGroups observer is registered, because that
     * observer calls setItems on it.
     */
    private lateinit var listAdapter: PurposeGroupListAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().showFullscreenWithSystemUi()

        with(binding.toolbar) {
            setTitle(R.string.eb_consent_pref_privacy_preferences)
            // The navigation click is only forwarded, so the view model decides whether to leave
            // or to ask first.
            setNavigationOnClickListener {
                viewModel.onNavigationClick()
            }
            autoSizeTitle()
        }

        // A new adapter is built for each created view and gets the view model.
        listAdapter = PurposeGroupListAdapter(viewModel)

        // Together with the disabled change animations, updates from setItems redraw changed rows
        // in place instead of cross-fading them.
        with(binding.list) {
            adapter = listAdapter

            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            // The decoration treats only the view types from PurposeViewType.cardViewTypes as card
            // types.
            addItemDecoration(
                AdPrefsListDecoration(
                    context = context,
                    cardViewTypes = PurposeViewType.cardViewTypes(),
                )
            )

            // This tells RecyclerView that content changes never resize the list, so it can skip a
            // full relayout on updates.
            setHasFixedSize(true)

            // disable change animations
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        // Each command is a one-off event that opens a dialog whose buttons report the user's
        // choice back to the view model. Observing with viewLifecycleOwner removes the observer
        // when the view is destroyed.
        viewModel.commandsQueue.observe(viewLifecycleOwner) { command ->
            when (command) {
                // The dialog offers save or discard, and each answer calls its own view-model
                // handler.
                AdPrefsCommand.ShowCloseDialog -> {
                    ConsentAlertDialogBuilder(requireContext())
                        .setTitle(R.string.eb_consent_pref_not_saved_title)
                        .setMessage(R.string.eb_consent_pref_not_saved_message)
                        .setPositiveButton(
                            R.string.eb_consent_ads_action_save
                        ) { _, _ ->
                            viewModel.onConfirmExitSaveClicked()
                        }
                        .setNegativeButton(
                            R.string.eb_consent_ads_action_discard
                        ) { _, _ ->
                            viewModel.onConfirmExitDiscardClicked()
                        }
                        .show()
                }
                AdPrefsCommand.ShowNoInternetDialog -> {
                    // The dialog is marked not cancelable, so it is meant to be closed with OK,
                    // which calls onNetworkErrorOkClicked.
                    ConsentAlertDialogBuilder(requireContext())
                        .setCancelable(false)
                        .setTitle(R.string.eb_consent_ads_pref_no_connection_title)
                        .setMessage(R.string.eb_consent_pref_no_connection_message)
                        .setPositiveButton(
                            R.string.eb_consent_ads_action_ok
                        ) { _, _ ->
                            viewModel.onNetworkErrorOkClicked()
                        }
                        .show()
                }
                AdPrefsCommand.ShowAnalyticsChangedDialog -> {
                    // This dialog is also not cancelable, and OK is its only button, which calls
                    // onAnalyticsDialogClosed.
                    ConsentAlertDialogBuilder(requireContext())
                        .setCancelable(false)
                        .setTitle(R.string.eb_consent_pending_restart_dialog_title)
                        .setMessage(R.string.eb_consent_pending_restart_dialog_body)
                        .setPositiveButton(R.string.eb_consent_ads_action_ok) { _, _ ->
                            viewModel.onAnalyticsDialogClosed()
                        }
                        .show()
                }
            }
        }

        // Each emission replaces the whole list held by the adapter.
        viewModel.purposeGroups.observe(viewLifecycleOwner) { items: List<BaseListItem> ->
            listAdapter.setItems(items)
        }

        // Both exit buttons share one flag, so they are always enabled or disabled together.
        viewModel.isSaveButtonsEnabled.observe(viewLifecycleOwner) { enabled: Boolean ->
            with(binding.buttonsPanelContent) {
                acceptAllAndExit.isEnabled = enabled
                saveAndExit.isEnabled = enabled
            }
        }

        viewModel.isProgressBarVisible.observe(viewLifecycleOwner) { visible: Boolean ->
            with(binding.progressBar) {
                isVisible = visible
            }
        }

        // These listeners only forward clicks; whether the buttons can be pressed is set by the
        // isSaveButtonsEnabled observer.
        with(binding.buttonsPanelContent) {
            acceptAllAndExit.setOnClickListener {
                viewModel.onAcceptAllAndExitClicked()
            }

            saveAndExit.setOnClickListener {
                viewModel.onSaveChangesAndExitClicked()
            }
        }
    }

    companion object {

        private const val KEY_OPEN_MODE = "KEY_OPEN_MODE"

        /**
         * This stores openMode.code under KEY_OPEN_MODE, and openMode reads it back through
         * AdPrefsOpenMode.fromInt, so code and fromInt must stay inverse to each other.
         */
        fun createArguments(openMode: AdPrefsOpenMode): Bundle = Bundle().apply {
            putInt(KEY_OPEN_MODE, openMode.code)
        }
    }
}
