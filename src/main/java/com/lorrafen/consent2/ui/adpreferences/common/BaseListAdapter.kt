/*
 * A base adapter that keeps its items in an AsyncListDiffer and answers item count and view type
 * from the differ's current list. Subclasses create and bind the view holders. setItems diffs the
 * new list in the background and then records the item hashes that AdPrefsDiffCallback compares
 * against on the next submission.
 */
package com.lorrafen.consent2.ui.adpreferences.common

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView

/**
 * Base Recycler Adapter that uses [BaseListItem] to recognize item as it's viewType and
 * its viewHolder type.
 */
internal abstract class BaseListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val diffCallback = AdPrefsDiffCallback()
    /**
     * Created on first access, which is the first read of items or the first setItems call.
     */
    private val differ: AsyncListDiffer<BaseListItem> by lazy {
        AsyncListDiffer(this, diffCallback)
    }

    val items: List<BaseListItem>
        get() = differ.currentList

    fun setItems(value: List<BaseListItem>) {
        // toList hands the differ its own list copy, so later changes to the caller's list object
        // do not alter the list being diffed.
        differ.submitList(value.toList()) {
            //Save hashes of all items to current [AdPrefsDiffCallback] after lists
            //were submitted and differences were computed.
            diffCallback.itemsHashCodes =
                value.associate { item -> item.viewId to item.hashCode() }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The differ's current list only changes when a submission commits, so position lookups
        // match what the adapter has already reported.
        return items[position].viewType
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
