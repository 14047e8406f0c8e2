/*
 * Decides list diffing for the adapter: two items are the same when their viewId matches, and
 * their contents match when the new item's hashCode equals the hash recorded for the old item's
 * viewId.
 */
package com.lorrafen.consent2.ui.adpreferences.common

import androidx.recyclerview.widget.DiffUtil

private typealias ListItemCode = Int
private typealias ListItemHashCode = Int

internal class AdPrefsDiffCallback : DiffUtil.ItemCallback<BaseListItem>() {
    var itemsHashCodes: Map<ListItemCode, ListItemHashCode> = emptyMap()

    override fun areItemsTheSame(oldItem: BaseListItem, newItem: BaseListItem): Boolean {
        return oldItem.viewId == newItem.viewId
    }

    override fun areContentsTheSame(oldItem: BaseListItem, newItem: BaseListItem): Boolean {
        // The old side uses the hash recorded at submission, not the old item's current hashCode,
        // so an item whose hashCode changed after submission still counts as changed.
        val oldItemHash = itemsHashCodes[oldItem.viewId]
        val newItemHash = newItem.hashCode()
        // A missing recorded hash, as before the first submit's callback has run, always counts as
        // changed content, so that item is rebound.
        return oldItemHash != null && oldItemHash == newItemHash
    }
}
