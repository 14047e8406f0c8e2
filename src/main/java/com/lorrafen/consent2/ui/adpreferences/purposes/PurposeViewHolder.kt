/*
 * Fills one purpose row from its PurposeItemData and sends every user action to PurposesViewModel
 * instead of changing the item directly. It sets the title and description, syncs the main switch
 * and the optional legitimate-interest switch, and wires the learn-more link and the row tap. The
 * dropdown and chevron views are given to ExpandableViewHolder, whose bind runs last.
 */
package com.lorrafen.consent2.ui.adpreferences.purposes

import android.view.View
import com.lorrafen.consent2.databinding.EbConsentPurposeItemBinding
import com.lorrafen.consent2.ui.adpreferences.common.ExpandableViewHolder

internal class PurposeViewHolder(
    private val binding: EbConsentPurposeItemBinding,
) : ExpandableViewHolder<PurposeItemData, PurposesViewModel>(binding.root) {

    override val dropdownView: View
        get() = binding.dropdownContent

    override val chevron: View
        get() = binding.chevron

    override fun bind(item: PurposeItemData, viewModel: PurposesViewModel) {
        val purposeData = item.purposeData

        with(binding) {
            title.text = purposeData.name
            description.text = purposeData.description

            // Clearing the listener first stops setting isChecked from firing a toggle for
            // whatever item this recycled holder showed before.
            mainSwitch.setOnCheckedChangeListener(null)
            mainSwitch.isChecked = item.isSelected
            // The new checked value is ignored, and the view model is told to toggle this item.
            mainSwitch.setOnCheckedChangeListener { _, _ ->
                viewModel.togglePurposeSelection(item)
            }

            // The legitimate-interest label and switch appear only when the item allows it, and
            // that switch's listener is reset the same way as the main switch's.
            if (item.legIntAvailable) {
                legIntSwitchLabel.visibility = View.VISIBLE
                legIntSwitch.visibility = View.VISIBLE
                legIntSwitch.setOnCheckedChangeListener(null)
                legIntSwitch.isChecked = item.legIntSelected
                legIntSwitch.setOnCheckedChangeListener { _, _ ->
                    viewModel.toggleLegIntPurposeSelection(item)
                }
            } else {
                legIntSwitchLabel.visibility = View.GONE
                legIntSwitch.visibility = View.GONE
            }

            descriptionLearnMore.setOnClickListener {
                viewModel.openPurposeLearnMore(item.purposeData)
            }

            // A tap anywhere on the row goes to togglePurposeExpansion instead of changing
            // isExpanded here.
            itemView.setOnClickListener {
                viewModel.togglePurposeExpansion(item)
            }
        }
        super.bind(item, viewModel)
    }

}
