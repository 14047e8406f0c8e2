/*
 * Shows the partners list: PartnersViewModel's iabPartnerList LiveData feeds a
 * PartnersListAdapter, which is also handed the view model, and that adapter is bound to a
 * RecyclerView. The enter transition is postponed when the view is created and started only after
 * the first list is set and the root is about to draw. Toolbar navigation clicks go to the view
 * model, and when getDebug is true the toolbar also gets a menu that scrolls to list sections and
 * a search field whose text goes to onSearchInput.
 */
package com.lorrafen.consent2.ui.adpreferences.partners

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.lorrafen.consent2.R
import com.lorrafen.consent2.databinding.EbConsentPartnersFragmentBinding
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsListDecoration
import com.lorrafen.consent2.ui.base.BaseConsentFragment
import com.lorrafen.consent2.ui.utils.activity.showFullscreenWithSystemUi
import com.lorrafen.consent2.ui.utils.view.autoSizeTitle
import com.lorrafen.extensions.getDebug
import com.lorrafen.extensions.viewBinding

/**
 * Takes its view model factory as a constructor argument, so the fragment has no no-argument
 * constructor and must be built through a FragmentFactory when the system re-creates it.
 */
internal class PartnersFragment(
    private val viewModelFactory: ViewModelProvider.Factory,
) : BaseConsentFragment<PartnersViewModel>(R.layout.eb_consent_partners_fragment) {

    private val binding by viewBinding(EbConsentPartnersFragmentBinding::bind)
    override val viewModel: PartnersViewModel by viewModels {
        viewModelFactory
    }

    private lateinit var listAdapter: PartnersListAdapter

    /**
     * Guards the one-time start of the postponed transition; it is reset in onViewCreated so that
     * a re-created view postpones and starts the transition again.
     */
    private var transitionFinished: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        postponeEnterTransition()
        transitionFinished = false

        with(binding.toolbar) {
            setTitle(R.string.eb_consent_ads_pref_partners)
            setNavigationOnClickListener {
                viewModel.onNavigationClick()
            }

            if (context.getDebug()) {
                setupDebugMenu()
            }

            autoSizeTitle()
        }

        listAdapter = PartnersListAdapter(viewModel)
        with(binding.partnersList) {
            applyViewPoolOptimizations()
            adapter = listAdapter
            layoutManager = object : LinearLayoutManager(context) {}
            addItemDecoration(
                AdPrefsListDecoration(
                    context = context,
                    cardViewTypes = PartnerViewType.cardTypes()
                )
            )
            // Adapter updates never change the RecyclerView's own size, so they skip a full
            // relayout; the next line turns off change cross-fades so updated rows rebind in
            // place.
            setHasFixedSize(true)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        viewModel.iabPartnerList.observe(viewLifecycleOwner) { items ->
            listAdapter.setItems(items)

            // Only the first emission starts the transition; doOnPreDraw waits until the new items
            // are laid out so the screen does not animate in empty.
            if (!transitionFinished) {
                with(binding.root) {
                    doOnPreDraw {
                        startPostponedEnterTransition()
                        requireActivity().showFullscreenWithSystemUi()
                        transitionFinished = true
                    }
                }
            }
        }
    }

    /**
     * Gives this list its own pool instead of the default, with a separate cap on kept holders for
     * each view type id from 1 to 9.
     */
    private fun RecyclerView.applyViewPoolOptimizations() {
        val viewPool = RecyclerView.RecycledViewPool().apply {
            setMaxRecycledViews(1, 1)
            setMaxRecycledViews(2, 1)
            setMaxRecycledViews(3, 15)
            setMaxRecycledViews(4, 2)
            setMaxRecycledViews(5, 15)
            setMaxRecycledViews(6, 1)
            setMaxRecycledViews(7, 10)
            setMaxRecycledViews(8, 2)
            setMaxRecycledViews(9, 15)
        }
        this.setRecycledViewPool(viewPool)
    }

    private fun setupDebugMenu() {
        binding.toolbar.inflateMenu(R.menu.eb_consent_debug_partners_menu)
        // The listener reads listAdapter only when an item is clicked, which is after
        // onViewCreated has initialized it; returning true marks the click as handled.
        binding.toolbar.setOnMenuItemClickListener { menuItem ->
            return@setOnMenuItemClickListener when (menuItem.itemId) {
                R.id.scrollToAnalytics -> {
                    binding.partnersList.scrollToPosition(
                        listAdapter
                            .items
                            .indexOfFirst { item -> item is AnalyticsPartnerData }
                    )
                    true
                }
                R.id.scrollToOtherPartners -> {
                    binding.partnersList.scrollToPosition(
                        listAdapter
                            .items
                            .indexOfFirst { item -> item is OtherPartnerData }
                    )
                    true
                }
                R.id.scrollToTop -> {
                    binding.partnersList.scrollToPosition(0)
                    true
                }
                else -> false
            }
        }

        // setup search input
        with(binding.searchView) {
            visibility = View.VISIBLE
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    return false
                }

                // A null text is passed as an empty string, so clearing the field still reaches
                // the view model.
                override fun onQueryTextChange(newText: String?): Boolean {
                    viewModel.onSearchInput(newText ?: "")
                    return true
                }
            })
        }
    }
}
