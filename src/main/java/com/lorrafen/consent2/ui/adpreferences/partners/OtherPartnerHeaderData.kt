/*
 * Holds the title string resource, placeholder description and tag for a header row of the
 * other-partner view type.
 */
package com.lorrafen.consent2.ui.adpreferences.partners

import androidx.annotation.StringRes
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import com.lorrafen.consent2.ui.utils.resources.PlaceholderString

internal data class OtherPartnerHeaderData(
    @StringRes val titleId: Int,
    val description: PlaceholderString,
    val tag: String,
) : BaseListItem(PartnerViewType.OTHER_PARTNER_HEADER)
