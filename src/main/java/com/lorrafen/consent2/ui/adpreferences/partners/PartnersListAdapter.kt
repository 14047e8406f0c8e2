/*
 * Renders the ad-preferences partner list as a RecyclerView: a select-all header, section headers
 * with linked descriptions, expandable rows for IAB, other, analytics and AGAP partners, and blank
 * gaps between sections. onCreateViewHolder turns each view type code into a holder, and
 * onBindViewHolder picks the bind call by holder class, casting the item at that position from
 * BaseListAdapter's items. Every holder reads its data item and sends user actions (switch flips,
 * row taps, link taps) to the shared PartnersViewModel. Switch listeners are always cleared before
 * isChecked is set, so a rebind does not echo a toggle back to the view model.
 */
package com.lorrafen.consent2.ui.adpreferences.partners

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.lorrafen.consent2.R
import com.lorrafen.consent2.agreement.gdpr.vendorlist.DataCategoryData
import com.lorrafen.consent2.agreement.gdpr.vendorlist.PurposeData
import com.lorrafen.consent2.databinding.EbConsentAgapPartnerItemBinding
import com.lorrafen.consent2.databinding.EbConsentAnalyticsPartnerHeaderBinding
import com.lorrafen.consent2.databinding.EbConsentAnalyticsPartnerItemBinding
import com.lorrafen.consent2.databinding.EbConsentGapItemBinding
import com.lorrafen.consent2.databinding.EbConsentIabPartnerHeaderBinding
import com.lorrafen.consent2.databinding.EbConsentIabPartnerItemBinding
import com.lorrafen.consent2.databinding.EbConsentOtherPartnerHeaderBinding
import com.lorrafen.consent2.databinding.EbConsentOtherPartnerItemBinding
import com.lorrafen.consent2.databinding.EbConsentPartnersIabPartnerPurposeItemBinding
import com.lorrafen.consent2.databinding.EbConsentSelectAllPartnersLayoutBinding
import com.lorrafen.consent2.ui.adpreferences.common.BaseListAdapter
import com.lorrafen.consent2.ui.adpreferences.common.ExpandableViewHolder
import com.lorrafen.consent2.ui.adpreferences.utils.convertCategoriesToString
import com.lorrafen.consent2.ui.adpreferences.utils.convertToString
import com.lorrafen.consent2.ui.adpreferences.utils.toOnOffString
import com.lorrafen.consent2.ui.base.navigation.LinkAction
import com.lorrafen.consent2.ui.utils.setUiTestTag
import com.lorrafen.consent2.ui.utils.span.LinksMovementMethod
import com.lorrafen.consent2.ui.utils.span.LinksSpannableStringBuilder

internal class PartnersListAdapter(private val viewModel: PartnersViewModel) :
    BaseListAdapter() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Maps numeric view type codes to holder classes. Codes 8 and 9 are listed out of order,
        // but each still maps to one holder. Any other code throws NotImplementedError, so every
        // item in the list must report one of these nine codes.
        return when (viewType) {
            1 -> PartnersHeaderViewHolder(parent)
            2 -> IabPartnerHeaderViewHolder(parent)
            3 -> IabPartnerViewHolder(parent)
            4 -> OtherPartnerHeaderViewHolder(parent)
            5 -> OtherPartnerViewHolder(parent)
            6 -> AnalyticsPartnerHeaderViewHolder(parent)
            7 -> AnalyticsPartnerViewHolder(parent)
            9 -> AgapPartnerViewHolder(parent)
            8 -> GapViewHolder(parent)

            else -> throw NotImplementedError()
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Dispatch is by holder class, not view type. Each cast assumes the item at this position
        // has the data class that matches the holder created for it. A mismatch throws
        // ClassCastException at bind time.
        when (holder) {
            is PartnersHeaderViewHolder -> holder.bind(items[position] as PartnerHeaderData, viewModel)
            is IabPartnerHeaderViewHolder -> holder.bind(items[position] as IabPartnerHeaderData, viewModel)
            is IabPartnerViewHolder -> holder.bind(items[position] as IabPartnerData, viewModel)
            is OtherPartnerHeaderViewHolder -> holder.bind(items[position] as OtherPartnerHeaderData, viewModel)
            is OtherPartnerViewHolder -> holder.bind(items[position] as OtherPartnerData, viewModel)
            is AnalyticsPartnerHeaderViewHolder -> holder.bind(items[position] as AnalyticsPartnerHeaderData, viewModel)
            is AnalyticsPartnerViewHolder -> holder.bind(items[position] as AnalyticsPartnerData, viewModel)
            is AgapPartnerViewHolder -> holder.bind(items[position] as AgapPartnerData, viewModel)
            is GapViewHolder -> holder.bind(items[position] as GapData)
        }
    }

    /**
     * Holder for the select-all row: a title and one switch that toggles the whole header
     * selection through the view model.
     */
    class PartnersHeaderViewHolder(
        parent: ViewGroup,
        private val binding: EbConsentSelectAllPartnersLayoutBinding = EbConsentSelectAllPartnersLayoutBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(header: PartnerHeaderData, viewModel: PartnersViewModel) {
            binding.title.setText(header.checkboxTitleId)
            binding.mainSwitch.run {
                // The listener is removed before isChecked is assigned, so setting the state in
                // code does not call toggleHeaderSelection. A null isSelected shows the switch
                // unchecked.
                setOnCheckedChangeListener(null)
                isChecked = header.isSelected ?: false
                // Both lambda arguments are ignored: the view model is told to toggle and works
                // out the new state from the header itself.
                setOnCheckedChangeListener { _, _ ->
                    viewModel.toggleHeaderSelection(header)
                }
            }
        }
    }

    class IabPartnerHeaderViewHolder(
        parent: ViewGroup,
        private val binding: EbConsentIabPartnerHeaderBinding = EbConsentIabPartnerHeaderBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Fills the IAB section header: a title, a description whose embedded links are clickable,
         * and a learn-more button.
         */
        fun bind(header: IabPartnerHeaderData, viewModel: PartnersViewModel) {
            binding.title.setText(header.titleId)
            binding.description.run {
                // The links movement method lets the spans built just below receive taps. Without
                // it the description text would show but clicks on links would do nothing.
                movementMethod = LinksMovementMethod.instance
                text = LinksSpannableStringBuilder(
                    header.description.toCharSequence(viewModel.resourceProvider)
                ) {
                    // Each link in the description passes its action to the view model, which
                    // decides what the tap does.
                    viewModel.actionClicked(it)
                }
            }

            binding.learnMore.setOnClickListener {
                // Learn more always sends the same fixed action, open_tcf_url, and ignores the
                // header's own data.
                viewModel.actionClicked(LinkAction.UrlAction.open_tcf_url.action)
            }
        }
    }

    /**
     * The inflater is kept as a field because expanded content inflates one purpose row per vendor
     * purpose on every bind.
     */
    class IabPartnerViewHolder(
        parent: ViewGroup,
        private val layoutInflater: LayoutInflater = LayoutInflater.from(parent.context),
        private val binding: EbConsentIabPartnerItemBinding = EbConsentIabPartnerItemBinding.inflate(
            layoutInflater,
            parent,
            false
        )
    ) : ExpandableViewHolder<IabPartnerData, PartnersViewModel>(binding.root) {

        /**
         * The dropdown container and chevron are handed to ExpandableViewHolder through these
         * getters.
         */
        override val dropdownView: View get() = binding.dropdownContent
        override val chevron: View get() = binding.chevron

        override fun bind(item: IabPartnerData, viewModel: PartnersViewModel) {
            val vendor = item.vendorData
            binding.title.setText(vendor.name)

            // There are three switch states. If the row is not main-selectable, the switch is
            // hidden. If it is selectable but not enabled, it shows isSelected with no listener.
            // If it is selectable and enabled, flipping it calls togglePartnerSelection.
            if (item.isMainSelectable) {
                binding.mainSwitch.run {
                    isVisible = true
                    isEnabled = item.isMainEnabled
                    setOnCheckedChangeListener(null)
                    isChecked = item.isSelected
                    if (item.isMainEnabled) {
                        setOnCheckedChangeListener { _, _ ->
                            viewModel.togglePartnerSelection(item)
                        }
                    }
                }
            } else {
                binding.mainSwitch.run {
                    isVisible = false
                }
            }

            // Dropdown content is filled only for expanded items, so a collapsed row does no
            // inflating or text building.
            if (item.isExpanded) {
                setupExpandedContent(item, viewModel, layoutInflater)
            }

            // A tap anywhere on the row asks the view model to flip expansion. The switch handles
            // its own taps separately.
            itemView.setOnClickListener {
                viewModel.toggleItemExpansion(item)
            }
            // The UI test tag combines the fixed label "IabPartner" with the vendor id, so each
            // vendor row can be found individually.
            itemView.setUiTestTag("IabPartner", item.vendorData.id)
            // The base ExpandableViewHolder bind runs last, after this holder has set up its rows
            // and listeners.
            super.bind(item, viewModel)
        }

        /**
         * Builds the expanded vendor details: privacy policy link, consent purposes with on/off
         * state, special purposes, features, the legitimate-interest block, data categories and
         * storage duration. Empty sections hide both their label and their body.
         */
        private fun setupExpandedContent(
            partner: IabPartnerData,
            viewModel: PartnersViewModel,
            layoutInflater: LayoutInflater
        ) {
            val vendor = partner.vendorData
            // The dialog title is read from the clicked view's context. The URL is the vendor's
            // policyUrl.
            binding.privacyPolicyLink.setOnClickListener { view ->
                val title = view.context.getString(R.string.eb_consent_privacy_policy)
                viewModel.openPrivacyPolicy(title, vendor.policyUrl)
            }

            if (vendor.purposes.isNotEmpty()) {
                // Holders are reused for different vendors, so old purpose rows are removed first.
                // Without this, rows from an earlier bind would pile up under the new vendor.
                binding.consentPurposes.removeAllViews()
                binding.consentPurposesLabel.isVisible = true
                binding.consentPurposes.isVisible = true
                vendor.purposes.forEach {
                    val purposeLayout = EbConsentPartnersIabPartnerPurposeItemBinding.inflate(
                        layoutInflater,
                        binding.consentPurposes,
                        false
                    )
                    purposeLayout.title.setText(it.convertToString())

                    // The on/off state is looked up in partner.purposesConsent by purpose id. For
                    // example, purpose id 3 shows the on/off text for purposesConsent[3].
                    purposeLayout.consentState.setText(partner.purposesConsent[it.id].toOnOffString())
                    binding.consentPurposes.addView(purposeLayout.root)
                }
            } else {
                binding.consentPurposesLabel.isVisible = false
                binding.consentPurposes.isVisible = false
            }

            // The same helper drives special purposes, features and legitimate-interest purposes:
            // a non-empty list shows its label plus joined text, and an empty list hides both.
            processPurposes(
                vendor.specialPurposes,
                binding.specialPurposesLabel,
                binding.specialPurposes
            )
            processPurposes(vendor.features, binding.featuresLabel, binding.features)
            when {
                // The legitimate-interest switch and its policy link are hidden only when the
                // vendor has neither leg-int nor flexible purposes. If either list has items, both
                // are shown.
                vendor.legIntPurposes.isEmpty() && vendor.flexiblePurposes.isEmpty() -> {
                    binding.legIntSwitchLayout.isVisible = false
                    binding.legIntPolicyLink.isVisible = false
                }
                else -> {
                    binding.legIntSwitchLayout.isVisible = true
                    binding.legIntPolicyLink.isVisible = true
                    binding.legIntSwitch.run {
                        // The listener is cleared before isChecked is set, as with the main
                        // switch, so a rebind does not call toggleLegIntVendorSelection.
                        setOnCheckedChangeListener(null)
                        isChecked = partner.isLegIntSelected
                        setOnCheckedChangeListener { _, _ ->
                            viewModel.toggleLegIntVendorSelection(partner)
                        }
                    }

                    binding.legIntPolicyLink.setOnClickListener { view ->
                        val title = view.context.getString(R.string.eb_consent_ads_pref_legitimate_interest)
                        // This link opens the vendor's legIntClaimUrl, titled with the
                        // legitimate-interest string rather than the privacy policy title.
                        viewModel.openPrivacyPolicy(title, vendor.legIntClaimUrl)
                    }
                }
            }

            // Flexible purposes fill in only when the vendor has no declared leg-int purposes. For
            // example, legIntPurposes [] with flexiblePurposes [2, 7] lists purposes 2 and 7. Any
            // non-empty legIntPurposes list hides the flexible ones.
            val legIntPurposesList =
                vendor.legIntPurposes.ifEmpty { vendor.flexiblePurposes }
            processPurposes(
                legIntPurposesList,
                binding.legIntPurposesLabel,
                binding.legIntPurposes
            )
            processDataCategories(
                vendor.dataCategories,
                binding.dataCategoriesLabel,
                binding.dataCategoriesPurposes
            )

            val storageInfoDuration = vendor.storageRetention
            // The storage block shows only for a positive retention value. Null, 0 or a negative
            // value hides the label, message and duration. A retention of 30 shows the
            // max-duration string formatted with "30".
            if (storageInfoDuration != null && storageInfoDuration > 0) {
                binding.storageInfoLabel.isVisible = true
                binding.storageInfoMessage.isVisible = true
                binding.storageInfoDuration.isVisible = true
                binding.storageInfoDuration.text =
                    viewModel.resourceProvider.getString(
                        R.string.eb_consent_ads_tcf_max_duration,
                        storageInfoDuration.toString()
                    )
            } else {
                binding.storageInfoLabel.isVisible = false
                binding.storageInfoMessage.isVisible = false
                binding.storageInfoDuration.isVisible = false
            }
        }

        /**
         * Shows the label and the purposes text together when the list has items, and hides both
         * when it is empty. The text comes from the list's convertToString.
         */
        private fun processPurposes(
            purposesList: List<PurposeData>,
            label: View,
            purposes: TextView
        ) {
            when {
                purposesList.isNotEmpty() -> {
                    label.isVisible = true
                    purposes.isVisible = true
                    purposes.text = purposesList.convertToString()
                }
                else -> {
                    label.isVisible = false
                    purposes.isVisible = false
                }
            }
        }

        /**
         * Same show or hide rule as processPurposes, but for data categories, with text from
         * convertCategoriesToString.
         */
        private fun processDataCategories(
            dataCategoriesList: List<DataCategoryData>,
            label: View,
            purposes: TextView
        ) {
            when {
                dataCategoriesList.isNotEmpty() -> {
                    label.isVisible = true
                    purposes.isVisible = true
                    purposes.text = dataCategoriesList.convertCategoriesToString()
                }
                else -> {
                    label.isVisible = false
                    purposes.isVisible = false
                }
            }
        }
    }

    /**
     * Holder for the other-partners section header. It builds its linked description the same way
     * as the IAB header.
     */
    class OtherPartnerHeaderViewHolder(
        parent: ViewGroup,
        private val binding: EbConsentOtherPartnerHeaderBinding = EbConsentOtherPartnerHeaderBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(header: OtherPartnerHeaderData, viewModel: PartnersViewModel) {
            binding.title.setText(header.titleId)
            binding.description.run {
                movementMethod = LinksMovementMethod.instance
                text = LinksSpannableStringBuilder(
                    header.description.toCharSequence(viewModel.resourceProvider)
                ) {
                    viewModel.actionClicked(it)
                }
            }
            // The test tag comes from the header data, not from a fixed label.
            itemView.setUiTestTag(header.tag)
        }
    }

    /**
     * Expandable row for a non-IAB ad partner. Its title, description and policy URL come from
     * adsPartnerData.
     */
    class OtherPartnerViewHolder(
        parent: ViewGroup,
        private val binding: EbConsentOtherPartnerItemBinding = EbConsentOtherPartnerItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
    ) : ExpandableViewHolder<OtherPartnerData, PartnersViewModel>(binding.root) {

        /**
         * These are initialised once when the holder is built, not read through getters. The
         * binding never changes for the holder's lifetime, so the result is the same.
         */
        override val dropdownView = binding.dropdownContent
        override val chevron = binding.chevron

        override fun bind(
            item: OtherPartnerData,
            viewModel: PartnersViewModel
        ) {
            val data = item.adsPartnerData
            binding.run {
                // Title and description are resource ids resolved to strings with the title view's
                // context.
                title.text = title.context.getString(data.titleResId)
                description.text = title.context.getString(data.descriptionResId)
                mainSwitch.run {
                    // Unlike the IAB row, this switch is never hidden. isMainSelectable only
                    // enables or disables it, and the listener is attached either way.
                    isEnabled = item.isMainSelectable
                    setOnCheckedChangeListener(null)
                    isChecked = item.isSelected
                    setOnCheckedChangeListener { _, _ ->
                        viewModel.togglePartnerSelection(item)
                    }
                }
                // The privacy policy listener is attached only while expanded, when the link sits
                // inside the visible dropdown.
                if (item.isExpanded) {
                    binding.privacyPolicyLink.setOnClickListener { view ->
                        val title = view.context.getString(R.string.eb_consent_privacy_policy)
                        viewModel.openPrivacyPolicy(title, item.adsPartnerData.privacyPolicyUrl)
                    }
                }
            }

            itemView.setOnClickListener {
                viewModel.toggleItemExpansion(item)
            }
            super.bind(item, viewModel)
        }
    }

    /**
     * Holder for the analytics section header: a linked description, plus an alert shown only
     * while header.pendingRestart is true.
     */
    class AnalyticsPartnerHeaderViewHolder(
        parent: ViewGroup,
        private val binding: EbConsentAnalyticsPartnerHeaderBinding = EbConsentAnalyticsPartnerHeaderBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(header: AnalyticsPartnerHeaderData, viewModel: PartnersViewModel) {
            binding.title.setText(header.titleId)
            binding.description.run {
                movementMethod = LinksMovementMethod.instance
                text = LinksSpannableStringBuilder(
                    header.description.toCharSequence(viewModel.resourceProvider)
                ) {
                    viewModel.actionClicked(it)
                }
            }

            binding.pendingRestartAlert.isVisible = header.pendingRestart
        }
    }

    /**
     * Expandable row for an analytics partner. Switch handling matches the IAB row, and the
     * expanded part shows a description, a leg-int switch and an optional policy link.
     */
    class AnalyticsPartnerViewHolder(
        parent: ViewGroup,
        private val binding: EbConsentAnalyticsPartnerItemBinding = EbConsentAnalyticsPartnerItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
    ) : ExpandableViewHolder<AnalyticsPartnerData, PartnersViewModel>(binding.root) {

        override val dropdownView: LinearLayout = binding.dropdownContent
        override val chevron: ImageView = binding.chevron

        override fun bind(
            item: AnalyticsPartnerData,
            viewModel: PartnersViewModel
        ) {
            val analyticsData = item.analyticsData
            binding.title.text =
                binding.title.context.getString(analyticsData.titleResId)

            // Same three-way switch logic as the IAB row: hidden when not main-selectable, visible
            // but unwired when not enabled, and otherwise forwarding flips to
            // togglePartnerSelection.
            if (item.isMainSelectable) {
                binding.mainAnalyticsSwitch.run {
                    isVisible = true
                    isEnabled = item.isMainEnabled
                    setOnCheckedChangeListener(null)
                    isChecked = item.isSelected
                    if (item.isMainEnabled) {
                        setOnCheckedChangeListener { _, _ ->
                            viewModel.togglePartnerSelection(item)
                        }
                    }
                }
            } else {
                binding.mainAnalyticsSwitch.run {
                    isVisible = false
                }
            }

            if (item.isExpanded) {
                setupExpandedContent(item, viewModel)
            }

            itemView.setOnClickListener {
                viewModel.toggleItemExpansion(item)
            }
            super.bind(item, viewModel)
        }

        /**
         * Fills the analytics dropdown. Description links go to vm.actionClicked, and leg-int
         * toggles go to toggleLegIntAnalyticsSelection rather than the vendor variant.
         */
        private fun setupExpandedContent(item: AnalyticsPartnerData, vm: PartnersViewModel) {
            val data = item.analyticsData

            binding.run {
                description.movementMethod = LinksMovementMethod.instance
                description.text = LinksSpannableStringBuilder(
                    data.description.toCharSequence(vm.resourceProvider)
                ) {
                    vm.actionClicked(it)
                }

                // The leg-int switch is bound only when the partner declares leg-int purposes.
                // Otherwise its whole layout is hidden.
                if (data.legIntPurposes.isNotEmpty()) {
                    legIntSwitchLayout.isVisible = true
                    legIntSwitch.run {
                        setOnCheckedChangeListener(null)
                        isChecked = item.isLegIntSelected
                        setOnCheckedChangeListener { _, _ ->
                            vm.toggleLegIntAnalyticsSelection(item)
                        }
                    }
                } else {
                    legIntSwitchLayout.isVisible = false
                }

                // The policy link shows only when a URL exists. A null privacyPolicyUrl hides it,
                // so no click can open an empty policy.
                if (data.privacyPolicyUrl != null) {
                    privacyPolicyLink.isVisible = true
                    binding.privacyPolicyLink.setOnClickListener { view ->
                        val title = view.context.getString(R.string.eb_consent_privacy_policy)
                        vm.openPrivacyPolicy(title, data.privacyPolicyUrl)
                    }
                } else {
                    privacyPolicyLink.isVisible = false
                }
            }
        }
    }

    /**
     * Expandable row for an AGAP partner, identified by agapPartner's name and id.
     */
    class AgapPartnerViewHolder(
        parent: ViewGroup,
        private val binding: EbConsentAgapPartnerItemBinding = EbConsentAgapPartnerItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
    ) : ExpandableViewHolder<AgapPartnerData, PartnersViewModel>(binding.root) {
        override val dropdownView: LinearLayout = binding.dropdownContent
        override val chevron: ImageView = binding.chevron

        override fun bind(item: AgapPartnerData, viewModel: PartnersViewModel) {
            val agap = item.agapPartner
            binding.title.setText(agap.name)

            // The switch is always visible and wired. isMainSelectable only controls whether it
            // can be flipped.
            binding.mainSwitch.run {
                isEnabled = item.isMainSelectable
                setOnCheckedChangeListener(null)
                isChecked = item.isSelected
                setOnCheckedChangeListener { _, _ ->
                    viewModel.togglePartnerSelection(item)
                }
            }

            if (item.isExpanded) {
                // The dialog title uses the partner privacy policies string rather than the single
                // privacy policy string the other rows use.
                binding.privacyPolicyLink.setOnClickListener { view ->
                    val title = view.context.getString(R.string.eb_consent_ads_pref_partner_privacy_policies)
                    viewModel.openPrivacyPolicy(title, item.agapPartner.policyUrl)
                }
            }

            itemView.setOnClickListener {
                viewModel.toggleItemExpansion(item)
            }
            // Tagged as "AgapPartner" plus the partner id, the same way IAB rows are tagged.
            itemView.setUiTestTag("AgapPartner", item.agapPartner.id)
            super.bind(item, viewModel)
        }
    }

    /**
     * Spacer row whose height comes from the item, so one layout serves gaps of different sizes.
     */
    class GapViewHolder(
        parent: ViewGroup,
        private val binding: EbConsentGapItemBinding = EbConsentGapItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(data: GapData) {
            binding.root.context.apply {
                // data.height is a dimension resource id, turned into whole pixels for the current
                // screen before it is set as the gap's layout height.
                binding.gap.updateLayoutParams {
                    height = resources.getDimensionPixelSize(data.height)
                }
            }
        }
    }
}
