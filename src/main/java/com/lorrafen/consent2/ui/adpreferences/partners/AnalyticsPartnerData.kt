/*
 * Partner row wrapping an AnalyticsData entry, exposing its agapId as sharedId and tracking
 * isLegIntSelected apart from the main isSelected flag.
 */
package com.lorrafen.consent2.ui.adpreferences.partners

import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import java.util.Objects

internal data class AnalyticsPartnerData(
    override var isExpanded: Boolean,
    override var isSelected: Boolean,
    val isMainSelectable: Boolean,
    val isMainEnabled: Boolean,
    var isLegIntSelected: Boolean,
    val analyticsData: AnalyticsData,
) : BaseListItem(7), PartnerData {

    override val sharedId: Int?
        get() = analyticsData.agapId

    override val name: String
        get() = analyticsData.name

    /**
     * Hashed from the analytics field rather than sharedId; because it is set once, toggling the
     * var flags changes data-class equality but never this value.
     */
    override val viewId: Int = Objects.hash(viewType, analyticsData.analytics)

}
