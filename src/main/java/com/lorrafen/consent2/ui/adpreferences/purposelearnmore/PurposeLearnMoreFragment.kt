/*
 * Shows one purpose as a full-screen list of header, text and vendor rows. The purpose travels as
 * a Parcelable in the fragment arguments that createArguments builds, and purposeData reads it
 * back. The view model comes from the injected factory producer and publishes the rows on
 * learnMoreItemsLiveData. onViewCreated wires the toolbar's navigation click to the view model,
 * sets up the list and its card decoration, and hands each emitted list to
 * PurposeLearnMoreAdapter.
 */
package com.lorrafen.consent2.ui.adpreferences.purposelearnmore

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrafen.consent2.R
import com.lorrafen.consent2.agreement.gdpr.vendorlist.PurposeData
import com.lorrafen.consent2.databinding.EbConsentPurposeLearnMoreFragmentBinding
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsListDecoration
import com.lorrafen.consent2.ui.base.BaseConsentFragment
import com.lorrafen.consent2.ui.utils.activity.showFullscreenWithSystemUi
import com.lorrafen.consent2.ui.utils.view.autoSizeTitle
import com.lorrafen.extensions.viewBinding

/**
 * Shows learn-more details of a purpose
 */
internal class PurposeLearnMoreFragment internal constructor(
    private val viewModelFactoryProducer: (PurposeLearnMoreFragment) -> ViewModelProvider.Factory
) : BaseConsentFragment<PurposeLearnMoreViewModel>(R.layout.eb_consent_purpose_learn_more_fragment) {

    /**
     * The view model is created lazily on first access, and the producer is passed this fragment
     * itself when the factory is built.
     */
    override val viewModel: PurposeLearnMoreViewModel by viewModels {
        viewModelFactoryProducer(this)
    }

    private val binding: EbConsentPurposeLearnMoreFragmentBinding by viewBinding(
        EbConsentPurposeLearnMoreFragmentBinding::bind
    )

    /**
     * Get purpose data from [arguments]
     */
    val purposeData: PurposeData
        get() = requireArguments().getParcelable(KEY_PURPOSE_DATA)!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().showFullscreenWithSystemUi()

        binding.toolbar.apply {
            setNavigationOnClickListener { viewModel.onNavigationClick() }
            autoSizeTitle()
        }

        val adapter = PurposeLearnMoreAdapter()
        binding.recyclerView.apply {
            // Fixed size tells RecyclerView that changes to the adapter's content don't resize the
            // list view itself.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = adapter
            // The decoration is given the view types that are drawn as cards, so it can style
            // those rows differently from the rest.
            addItemDecoration(
                AdPrefsListDecoration(
                    context,
                    cardViewTypes = PurposeLearnMoreViewType.cardViewTypes()
                )
            )
        }

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so this
        // view's adapter is never updated after that. Each emission replaces the adapter's whole
        // list.
        viewModel.learnMoreItemsLiveData.observe(viewLifecycleOwner) {
            adapter.items = it
        }
    }

    companion object {

        private const val KEY_PURPOSE_DATA = "KEY_PURPOSE_DATA"

        /**
         * Builds the arguments this fragment must be created with. Without them, reading
         * purposeData throws, either from requireArguments or from the !! on a missing key.
         */
        fun createArguments(
            purposeData: PurposeData
        ) = Bundle().apply {
            putParcelable(KEY_PURPOSE_DATA, purposeData)
        }

    }

}
