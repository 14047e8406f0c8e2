/*
 * Partner row wrapping an AgapPartner; name and sharedId read through to it, while the expanded
 * and selected flags stay mutable for the list to toggle.
 */
package com.lorrafen.consent2.ui.adpreferences.partners

import com.lorrafen.consent2.agreement.agap.list.AgapPartner
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import java.util.Objects

internal data class AgapPartnerData(
    override var isExpanded: Boolean,
    override var isSelected: Boolean,
    val isMainSelectable: Boolean,
    val agapPartner: AgapPartner,
) : BaseListItem(9), PartnerData {

    override val sharedId: Int?
        get() = agapPartner.id

    override val name: String
        get() = agapPartner.name

    /**
     * Fixed at construction by hashing viewType with the partner id.
     */
    override val viewId: Int = Objects.hash(viewType, agapPartner.id)

}
