/*
 * A collapsible, selectable list row for a titled group of child purpose rows.
 */
package com.lorrafen.consent2.ui.adpreferences.purposes

import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import com.lorrafen.consent2.ui.adpreferences.common.Expandable
import com.google.android.gms.common.internal.Objects

internal data class PurposeGroupItemData(
        override var isExpanded: Boolean = false,
        var isSelected: Boolean? = false,
        val id: Int,
        val title: String,
        val description: String,
        val purposes: List<PurposeItemData> = emptyList()
) : BaseListItem(4), Expandable {
    /**
     * Hashes only view type and group id, so expanding or selecting keeps the row id.
     */
    override val viewId: Int = Objects.hashCode(viewType, id)
}
