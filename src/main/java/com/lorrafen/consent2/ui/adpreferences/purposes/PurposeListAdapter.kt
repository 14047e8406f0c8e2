/*
 * Binds a fixed list of PurposeItemData to PurposeViewHolder rows, passing the view model through
 * so each row can report switch toggles, expansion taps and learn-more clicks. The list is swapped
 * by updatePurposes, which then asks RecyclerView to rebind the rows.
 */
package com.lorrafen.consent2.ui.adpreferences.purposes

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrafen.consent2.databinding.EbConsentPurposeItemBinding

internal class PurposeListAdapter(
    private var items: List<PurposeItemData>,
    private val viewModel: PurposesViewModel,
) : RecyclerView.Adapter<PurposeViewHolder>() {

    init {
        setHasStableIds(true)
    }

    /**
     * Stable ids come from the purpose id, so purpose ids must be unique within the list for
     * RecyclerView to match rows correctly.
     */
    override fun getItemId(position: Int): Long = items[position].purposeData.id.toLong()

    override fun getItemViewType(position: Int): Int = PurposeViewType.SINGLE_PURPOSE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurposeViewHolder {
        return EbConsentPurposeItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        ).let { binding -> PurposeViewHolder(binding) }
    }

    override fun onBindViewHolder(holder: PurposeViewHolder, position: Int) {
        holder.bind(items[position], viewModel)
    }

    override fun getItemCount(): Int = items.size

    fun updatePurposes(purposes: List<PurposeItemData>) {
        items = purposes
        // Marks every index of the new list as changed, so visible rows are rebound from the new
        // items.
        notifyItemRangeChanged(0, purposes.size)
    }
}
