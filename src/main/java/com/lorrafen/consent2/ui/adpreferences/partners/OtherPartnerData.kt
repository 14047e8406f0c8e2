/*
 * Wraps an ads partner record as a selectable, expandable list row of the other-partner view type,
 * taking its name and shared id from that record.
 */
package com.lorrafen.consent2.ui.adpreferences.partners

import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsBoolPartnerData
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import java.util.Objects

internal data class OtherPartnerData(
    override var isExpanded: Boolean,
    override var isSelected: Boolean,
    val isMainSelectable: Boolean,
    val adsPartnerData: AdsBoolPartnerData,
) : BaseListItem(PartnerViewType.OTHER_PARTNER), PartnerData {

    override val name: String
        get() = adsPartnerData.name

    override val sharedId: Int?
        get() = adsPartnerData.agapId

    /**
     * Set once from the view type and the partner name, so it ignores selection and expansion; two
     * partners with the same name get equal ids.
     */
    override val viewId: Int = Objects.hash(viewType, adsPartnerData.name)
}
