/*
 * IAB vendor row holding VendorData plus a purposesConsent bit set; unlike the other partner rows,
 * sharedId is passed in rather than read from the wrapped data.
 */
package com.lorrafen.consent2.ui.adpreferences.partners

import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorData
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import com.lorrafen.consent2.utils.EasyBitSet
import java.util.Objects

internal data class IabPartnerData(
    override var isExpanded: Boolean,
    override var isSelected: Boolean,
    override val sharedId: Int?,
    val isMainSelectable: Boolean,
    val isMainEnabled: Boolean,
    var isLegIntSelected: Boolean,
    val vendorData: VendorData,
    val purposesConsent: EasyBitSet
) : BaseListItem(3), PartnerData {

    override val name: String
        get() = vendorData.name

    /**
     * Set once from viewType and vendor id, so flag toggles leave it unchanged.
     */
    override val viewId: Int = Objects.hash(viewType, vendorData.id)

}
