/*
 * Describes one expandable special purpose row, with view type 5 and a view id hashed from that
 * type and the purpose id.
 */
package com.lorrafen.consent2.ui.adpreferences.purposes

import com.lorrafen.consent2.agreement.gdpr.vendorlist.PurposeData
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import com.lorrafen.consent2.ui.adpreferences.common.Expandable
import com.google.android.gms.common.internal.Objects

internal data class SpecialPurposeItemData(
    override var isExpanded: Boolean = false,
    val id: Int,
    val title: String,
    val description: String,
    val specialPurposeData: PurposeData
) : BaseListItem(5),
    Expandable {

    /**
     * Two rows with the same purpose id get equal view ids.
     */
    override val viewId: Int =
        Objects.hashCode(viewType, id)

}
