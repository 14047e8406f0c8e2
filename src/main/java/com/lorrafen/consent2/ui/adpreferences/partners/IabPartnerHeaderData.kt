/*
 * Header row for the IAB partner section, holding a string-resource title and a placeholder
 * description.
 */
package com.lorrafen.consent2.ui.adpreferences.partners

import androidx.annotation.StringRes
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import com.lorrafen.consent2.ui.utils.resources.PlaceholderString

internal data class IabPartnerHeaderData(
    @StringRes val titleId: Int,
    val description: PlaceholderString
) : BaseListItem(2)
