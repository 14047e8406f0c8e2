/*
 * Rows of the purposes list that carry no purpose: the select-all header with the selection state
 * of all purposes (null when partial), the description on top and the footer leading to partners.
 */
package com.lorrafen.consent2.ui.adpreferences.purposes

import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem

internal data class AdPrefsHeaderData(
    var isSelected: Boolean?
) : BaseListItem(PurposeViewType.HEADER)

internal object AdPrefsDescriptionData : BaseListItem(PurposeViewType.DESCRIPTION)

internal object AdPrefsFooterData : BaseListItem(PurposeViewType.FOOTER)
