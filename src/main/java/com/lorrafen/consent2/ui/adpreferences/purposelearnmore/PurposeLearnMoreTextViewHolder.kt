/*
 * Fill the header and text rows of the learn-more list with their item's text.
 */
package com.lorrafen.consent2.ui.adpreferences.purposelearnmore

import androidx.recyclerview.widget.RecyclerView
import com.lorrafen.consent2.databinding.EbConsentPurposeLearnMoreHeaderItemBinding
import com.lorrafen.consent2.databinding.EbConsentPurposeLearnMoreTextItemBinding

/**
 * Holds one header row's binding; the same row can be bound to other items as the list scrolls.
 */
internal class PurposeLearnMoreHeaderViewHolder(
    private val binding: EbConsentPurposeLearnMoreHeaderItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: PurposeLearnMoreHeaderData) {
        binding.header.text = item.text
    }
}

internal class PurposeLearnMoreTextViewHolder(
    private val binding: EbConsentPurposeLearnMoreTextItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Overwrites the text on each bind, so a recycled row never keeps the previous item's text.
     */
    fun bind(item: PurposeLearnMoreTextData) {
        binding.text.text = item.text
    }
}
