/*
 * Header row for the analytics partner section: a string-resource title, a placeholder description
 * and a mutable pendingRestart flag.
 */
package com.lorrafen.consent2.ui.adpreferences.partners

import androidx.annotation.StringRes
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import com.lorrafen.consent2.ui.utils.resources.PlaceholderString

internal data class AnalyticsPartnerHeaderData(
    @StringRes val titleId: Int,
    val description: PlaceholderString,
    var pendingRestart: Boolean,
) : BaseListItem(6)
