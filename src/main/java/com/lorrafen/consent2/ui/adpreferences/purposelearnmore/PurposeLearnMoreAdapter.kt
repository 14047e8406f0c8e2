/*
 * Turns a list of BaseListItem into RecyclerView rows of three kinds: header, text and vendor.
 * Each item's viewType picks the view holder in onCreateViewHolder. onBindViewHolder then casts
 * that same item to the data class the chosen holder expects, so an item's viewType and its
 * runtime class must always agree. Each new list replaces the old one and redraws every row.
 */
package com.lorrafen.consent2.ui.adpreferences.purposelearnmore

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrafen.consent2.databinding.EbConsentPurposeLearnMoreHeaderItemBinding
import com.lorrafen.consent2.databinding.EbConsentPurposeLearnMorePartnerItemBinding
import com.lorrafen.consent2.databinding.EbConsentPurposeLearnMoreTextItemBinding
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem

/**
 * Adapter for list of [BaseListItem]
 */
internal class PurposeLearnMoreAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Items to show
     */
    var items: List<BaseListItem> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            // Every assignment rebinds all rows through notifyDataSetChanged without computing a
            // diff, so even a list equal to the current one redraws everything.
            notifyDataSetChanged()
        }

    /**
     * Any viewType other than 0, 1 or 3 throws NotImplementedError, so a new kind of row needs a
     * branch here and a matching branch in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // View types: 0 - header, 1 - text, 3 - vendor
        return when (viewType) {
            0 -> {
                PurposeLearnMoreHeaderViewHolder(
                    EbConsentPurposeLearnMoreHeaderItemBinding.inflate(inflater, parent, false)
                )
            }
            1 -> {
                PurposeLearnMoreTextViewHolder(
                    EbConsentPurposeLearnMoreTextItemBinding.inflate(inflater, parent, false)
                )
            }
            3 -> {
                PurposeLearnMoreVendorViewHolder(
                    EbConsentPurposeLearnMorePartnerItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
            }
            else -> throw NotImplementedError()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // items is read at bind time, so position always refers to the list assigned most
        // recently.
        val item = items[position]
        // Dispatch goes by holder class, and the cast follows from it. For example, a holder
        // created for viewType 0 must receive a PurposeLearnMoreHeaderData, or the cast throws
        // ClassCastException.
        when (holder) {
            is PurposeLearnMoreHeaderViewHolder -> holder.bind(item as PurposeLearnMoreHeaderData)
            is PurposeLearnMoreTextViewHolder -> holder.bind(item as PurposeLearnMoreTextData)
            is PurposeLearnMoreVendorViewHolder -> holder.bind(item as PurposeLearnMoreVendorItemData)
            else -> throw NotImplementedError()
        }
    }

    /**
     * The item supplies its own view type, which ties each item to one branch of
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int) = items[position].viewType

    override fun getItemCount() = items.size

}
