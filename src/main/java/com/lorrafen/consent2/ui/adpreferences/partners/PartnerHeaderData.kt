/*
 * Top header row carrying the checkbox title resource.
 */
package com.lorrafen.consent2.ui.adpreferences.partners

import androidx.annotation.StringRes
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem

internal data class PartnerHeaderData(
    var isSelected: Boolean? = null,
    @StringRes val checkboxTitleId: Int
) : BaseListItem(PartnerViewType.HEADER)
