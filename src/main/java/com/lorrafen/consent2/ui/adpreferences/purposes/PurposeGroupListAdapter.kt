/*
 * Builds the top-level list of the ad preferences purposes screen. onCreateViewHolder maps view
 * types 0 to 7 to these rows, in order: description, select-all header, section label, single
 * purpose, purpose group, special purpose, feature and footer. onBindViewHolder then casts the
 * holder and the entry at that position in items to fill it. Every row sends user actions to the
 * shared PurposesViewModel instead of changing data itself: switch toggles, expansion clicks, link
 * taps and partner clicks. So the view model owns all selection and expansion state, and the rows
 * show it only when bound again. Each purpose group row holds its own nested PurposeListAdapter,
 * which is created once per row view and given new purposes on later binds.
 */
package com.lorrafen.consent2.ui.adpreferences.purposes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.lorrafen.consent2.R
import com.lorrafen.consent2.databinding.EbConsentAdPrefsFooterBinding
import com.lorrafen.consent2.databinding.EbConsentAdPrefsLabelBinding
import com.lorrafen.consent2.databinding.EbConsentAdPrefsPurposesDescriptionBinding
import com.lorrafen.consent2.databinding.EbConsentFeatureItemBinding
import com.lorrafen.consent2.databinding.EbConsentPurposeGroupItemBinding
import com.lorrafen.consent2.databinding.EbConsentSelectAllLayoutBinding
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsListDecoration
import com.lorrafen.consent2.ui.adpreferences.common.BaseListAdapter
import com.lorrafen.consent2.ui.adpreferences.common.ExpandableViewHolder
import com.lorrafen.consent2.ui.base.navigation.LinkAction
import com.lorrafen.consent2.ui.utils.resources.Placeholder
import com.lorrafen.consent2.ui.utils.resources.PlaceholderStringImpl
import com.lorrafen.consent2.ui.utils.span.LinksMovementMethod
import com.lorrafen.consent2.ui.utils.span.LinksSpannableStringBuilder
import com.lorrafen.consent2.ui.utils.setUiTestTag

/**
 * Top level [RecyclerView.Adapter] for the purposes list of the Ad Preferences screens
 */
internal class PurposeGroupListAdapter(private val viewModel: PurposesViewModel) :
    BaseListAdapter() {

    /**
     * The integers here must stay in step with the types onBindViewHolder switches on and with the
     * data class at each position. Any other value throws NotImplementedError, so a view type of 8
     * fails as soon as its row is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            // description
            0 -> {
                val binding =
                    EbConsentAdPrefsPurposesDescriptionBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                // The description text is built once, when the holder is created, because it uses
                // no item data. Its link placeholder is resolved through
                // viewModel.resourceProvider, and a tap on the link passes that link's action to
                // viewModel.actionClicked.
                binding.headerDescription.run {
                    // A TextView needs a movement method for its link spans to receive taps.
                    // Without it the link would still be drawn but would do nothing.
                    movementMethod = LinksMovementMethod.instance
                    text = LinksSpannableStringBuilder(
                        PlaceholderStringImpl(
                            R.string.eb_consent_pref_privacy,
                            Placeholder.Link(
                                R.string.eb_consent_ads_pref_privacy_tracking_1,
                                LinkAction.ScreenAction.open_leg_int.action
                            )
                        ).toCharSequence(viewModel.resourceProvider)
                    ) {
                        viewModel.actionClicked(it)
                    }
                }

                // This holder needs no data, so view type 0 has no branch in onBindViewHolder.
                DescriptionViewHolder(binding)
            }
            // header
            1 -> {
                val binding =
                    EbConsentSelectAllLayoutBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                PurposeGroupHeaderViewHolder(binding)
            }
            // label
            2 -> {
                val binding =
                    EbConsentAdPrefsLabelBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                LabelViewHolder(binding)
            }
            // single purpose
            3 -> {
                // View types 3, 4 and 5 inflate the same layout. Each holder decides for itself
                // whether to show or hide the switch and the nested list.
                val binding =
                    EbConsentPurposeGroupItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                SinglePurposeViewHolder(binding)
            }
            // purpose group
            4 -> {
                val binding =
                    EbConsentPurposeGroupItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                PurposeGroupViewHolder(binding)
            }
            // special purpose
            5 -> {
                val binding =
                    EbConsentPurposeGroupItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                SpecialPurposeViewHolder(binding)
            }
            // feature
            6 -> {
                val binding =
                    EbConsentFeatureItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                FeatureViewHolder(binding)
            }
            // footer
            7 -> {
                val binding =
                    EbConsentAdPrefsFooterBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                PurposeGroupFooterViewHolder(binding)
            }
            else -> throw NotImplementedError()
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast of items[position] follows the type the holder was created with. If an item's
        // class does not match its view type, a ClassCastException is thrown. Type 0 falls through
        // without any binding.
        when (holder.itemViewType) {
            1 -> {
                (holder as PurposeGroupHeaderViewHolder).bind(
                    items[position] as AdPrefsHeaderData,
                    viewModel
                )
            }
            2 -> {
                (holder as LabelViewHolder).bind(items[position] as AdPrefsLabelData)
            }
            3 -> {
                (holder as SinglePurposeViewHolder).bind(
                    items[position] as PurposeItemData,
                    viewModel
                )
            }
            4 -> {
                (holder as PurposeGroupViewHolder).bind(
                    items[position] as PurposeGroupItemData,
                    viewModel
                )
            }
            5 -> {
                (holder as SpecialPurposeViewHolder).bind(
                    items[position] as SpecialPurposeItemData,
                    viewModel
                )
            }
            6 -> {
                (holder as FeatureViewHolder).bind(items[position] as FeatureItemData, viewModel)
            }
            // The footer takes no item data. It only wires the partners click to the view model.
            7 -> {
                (holder as PurposeGroupFooterViewHolder).bind(viewModel)
            }
        }
    }

    /**
     * Concrete [ExpandableViewHolder] that represents [PurposeGroupItemData] entity
     */
    class PurposeGroupViewHolder(private val binding: EbConsentPurposeGroupItemBinding) :
        ExpandableViewHolder<PurposeGroupItemData, PurposesViewModel>(binding.root) {

        /**
         * These two overrides give the base holder this layout's collapsible content view and
         * chevron view.
         */
        override val dropdownView: View get() = binding.dropdownContent

        override val chevron: View get() = binding.chevron

        override fun bind(item: PurposeGroupItemData, viewModel: PurposesViewModel) {
            binding.run {
                title.text = item.title.trim()
                description.text = item.description

                mainSwitch.run {
                    isGone = false

                    // The listener is removed before isChecked is set, so the programmatic change
                    // does not call toggleGroupSelection. Otherwise every rebind of a recycled row
                    // would flip the group's selection.
                    setOnCheckedChangeListener(null)
                    // A group's isSelected is nullable, and a null value is shown as an unchecked
                    // switch.
                    isChecked = item.isSelected ?: false
                    setOnCheckedChangeListener { _, _ ->
                        viewModel.toggleGroupSelection(item)
                    }
                }

                // When the row is collapsed, nothing here touches the nested list, the description
                // or the learn-more link. They keep whatever visibility an earlier bind of this
                // recycled view gave them.
                if (item.isExpanded) {
                    purposesList.run {
                        // The group bind never sets a learn-more click, so in an expanded group
                        // the learn-more link is hidden and only the plain description shows.
                        description.isGone = false
                        descriptionLearnMore.isGone = true

                        isGone = false

                        // A null adapter means this row view has never shown a group. In that case
                        // the layout manager, adapter, decoration and animator are set up once. On
                        // later binds, including binds for a different group after recycling, the
                        // existing adapter is only handed item.purposes through updatePurposes.
                        // This keeps addItemDecoration from running more than once, which would
                        // stack extra decorations on the nested list.
                        if (adapter == null) {
                            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                            adapter = PurposeListAdapter(item.purposes, viewModel)
                            addItemDecoration(
                                AdPrefsListDecoration(
                                    context,
                                    cardViewTypes = PurposeViewType.cardViewTypes()
                                )
                            )

                            (itemAnimator as SimpleItemAnimator).apply {
                                // Change animations are turned off so that rows in the nested list
                                // are not cross-faded each time a toggle causes them to be
                                // rebound.
                                supportsChangeAnimations = false
                            }
                        } else {
                            (adapter as PurposeListAdapter).updatePurposes(item.purposes)
                        }
                    }
                }

                // A tap anywhere on the row only asks the view model to change the expansion. The
                // new state reaches this holder through a later bind.
                root.setOnClickListener {
                    viewModel.toggleTopLevelItemExpansion(item)
                }

                // The tag combines a fixed row kind with the item id, so each group row can be
                // found on its own.
                root.setUiTestTag("PurposeGroup", item.id)
            }
            super.bind(item, viewModel)
        }
    }

    /**
     * Concrete [ExpandableViewHolder] that represents [PurposeItemData] entity
     */
    class SinglePurposeViewHolder(private val binding: EbConsentPurposeGroupItemBinding) :
        ExpandableViewHolder<PurposeItemData, PurposesViewModel>(binding.root) {

        override val dropdownView: View get() = binding.dropdownContent

        override val chevron: View get() = binding.chevron

        override fun bind(item: PurposeItemData, viewModel: PurposesViewModel) {
            binding.run {
                title.text = item.purposeData.name.trim()
                description.text = item.purposeData.description

                descriptionLearnMore.setOnClickListener {
                    viewModel.openPurposeLearnMore(item.purposeData)
                }

                // A single purpose has no children, so its nested list is always hidden. Its
                // switch calls togglePurposeSelection, and its learn-more link opens the details
                // for this purpose's own data.
                purposesList.isGone = true
                mainSwitch.run {
                    isGone = false

                    // This uses the same guard as the group row: the listener is removed before
                    // isChecked is set, so a rebind does not toggle the purpose.
                    setOnCheckedChangeListener(null)
                    // Unlike a group, a single purpose's isSelected is not nullable, so it is
                    // applied as it is.
                    isChecked = item.isSelected
                    setOnCheckedChangeListener { _, _ ->
                        viewModel.togglePurposeSelection(item)
                    }
                }

                root.setOnClickListener {
                    viewModel.toggleTopLevelItemExpansion(item)
                }

                root.setUiTestTag("SinglePurpose", item.purposeData.id)
            }
            super.bind(item, viewModel)
        }
    }

    /**
     * Concrete [ExpandableViewHolder] that represents [SpecialPurposeItemData] entity
     */
    class SpecialPurposeViewHolder(private val binding: EbConsentPurposeGroupItemBinding) :
        ExpandableViewHolder<SpecialPurposeItemData, PurposesViewModel>(binding.root) {

        override val dropdownView: View get() = binding.dropdownContent

        override val chevron: View get() = binding.chevron

        override fun bind(item: SpecialPurposeItemData, viewModel: PurposesViewModel) {
            binding.run {
                title.text = item.title.trim()
                description.text = item.description

                descriptionLearnMore.setOnClickListener {
                    viewModel.openPurposeLearnMore(item.specialPurposeData)
                }

                // In this bind a special purpose gets no switch and no nested list. Its row can
                // only expand and open the learn-more details for specialPurposeData.
                mainSwitch.isGone = true
                purposesList.isGone = true

                root.setOnClickListener { viewModel.toggleTopLevelItemExpansion(item) }
                root.setUiTestTag("SpecialPurpose", item.specialPurposeData.id)
            }
            super.bind(item, viewModel)
        }
    }

    /**
     * Concrete [ExpandableViewHolder] that represents [FeatureItemData] entity
     */
    class FeatureViewHolder(private val binding: EbConsentFeatureItemBinding) :
        ExpandableViewHolder<FeatureItemData, PurposesViewModel>(binding.root) {

        override val dropdownView: View get() = binding.dropdownContent

        override val chevron: View get() = binding.chevron

        /**
         * The feature layout is bound without any switch or nested list. Unlike the other titles,
         * featureData.name is shown without trimming.
         */
        override fun bind(item: FeatureItemData, viewModel: PurposesViewModel) {
            binding.run {
                val featureData = item.featureData
                title.text = featureData.name
                description.text = featureData.description

                descriptionLearnMore.setOnClickListener {
                    viewModel.openPurposeLearnMore(item.featureData)
                }

                root.setOnClickListener { viewModel.toggleTopLevelItemExpansion(item) }
                root.setUiTestTag("Feature", item.featureData.id)
            }
            super.bind(item, viewModel)
        }
    }

    /**
     * Concrete [RecyclerView.ViewHolder] that represents [AdPrefsHeaderData] entity
     */
    class PurposeGroupHeaderViewHolder(private val binding: EbConsentSelectAllLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(headerData: AdPrefsHeaderData, viewModel: PurposesViewModel) = with(binding) {
            // When headerData.isSelected is true, the button offers to withdraw consent. When it
            // is false or null, the button offers consent to all.
            consentToAllText.setText(
                if (headerData.isSelected == true)
                    R.string.eb_consent_tcf_withdraw_consent
                else
                    R.string.eb_consent_tcf_consent_to_all
            )
            // The holder passes the current header data to the view model, which works out the new
            // selection for everything the header covers.
            consentToAll.setOnClickListener { viewModel.toggleHeaderSelectionState(headerData) }
        }
    }

    /**
     * Concrete [RecyclerView.ViewHolder] that shows label for purpose group sections
     */
    class LabelViewHolder(private val binding: EbConsentAdPrefsLabelBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: AdPrefsLabelData) = binding.run {
            // labelResId is a string resource id, so the label text is looked up in the view's
            // resources at bind time.
            listLabel.setText(item.labelResId)
        }
    }

    /**
     * This holder draws the last row of the list. Its only action sends partner clicks to
     * viewModel.onPartnersClicked.
     */
    class PurposeGroupFooterViewHolder(private val binding: EbConsentAdPrefsFooterBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(viewModel: PurposesViewModel) = binding.run {
            partners.setOnClickListener {
                viewModel.onPartnersClicked()
            }
        }
    }

    /**
     * Empty [RecyclerView.ViewHolder] which represents description of Purposes screen
     */
    class DescriptionViewHolder(binding: EbConsentAdPrefsPurposesDescriptionBinding) :
        RecyclerView.ViewHolder(binding.root)
}
