/*
 * Holds one vendor row for the learn-more list; its viewId hashes the PARTNER view type with
 * vendorId, so equal vendor ids give equal ids.
 */
package com.lorrafen.consent2.ui.adpreferences.purposelearnmore

import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import com.google.android.gms.common.internal.Objects

internal data class PurposeLearnMoreVendorItemData(
    val vendorId: Int,
    val name: String,
    val hasConsent: Boolean? = null
) : BaseListItem(PurposeLearnMoreViewType.PARTNER) {
    override val viewId: Int = Objects.hashCode(viewType, vendorId)
}
