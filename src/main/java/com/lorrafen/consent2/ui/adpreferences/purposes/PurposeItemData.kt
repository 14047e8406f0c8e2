/*
 * Holds the changeable row state of one purpose (expanded, main switch, legitimate-interest
 * switch) around an unchanging PurposeData, shown as a SINGLE_PURPOSE row.
 */
package com.lorrafen.consent2.ui.adpreferences.purposes

import com.lorrafen.consent2.agreement.gdpr.vendorlist.PurposeData
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import com.lorrafen.consent2.ui.adpreferences.common.Expandable
import com.google.android.gms.common.internal.Objects

internal data class PurposeItemData(
    override var isExpanded: Boolean = false,
    var isSelected: Boolean = false,
    var legIntAvailable: Boolean = false,
    var legIntSelected: Boolean = false,
    val purposeData: PurposeData,
) : BaseListItem(PurposeViewType.SINGLE_PURPOSE), Expandable {

    /**
     * Hashing the view type together with the purpose id gives a viewId tied to both, not to the
     * id alone.
     */
    override val viewId: Int = Objects.hashCode(viewType, purposeData.id)
}
