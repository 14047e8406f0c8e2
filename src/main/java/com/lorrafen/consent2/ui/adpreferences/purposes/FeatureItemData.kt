/*
 * A collapsible list row wrapping one feature's purpose data.
 */
package com.lorrafen.consent2.ui.adpreferences.purposes

import com.lorrafen.consent2.agreement.gdpr.vendorlist.PurposeData
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import com.lorrafen.consent2.ui.adpreferences.common.Expandable
import com.google.android.gms.common.internal.Objects

internal data class FeatureItemData(
        override var isExpanded: Boolean = false,
        val featureData: PurposeData
) : BaseListItem(6), Expandable {
    /**
     * Uses the feature id, not isExpanded, so expanding or collapsing keeps the row id unchanged.
     */
    override val viewId: Int = Objects.hashCode(viewType, featureData.id)
}
