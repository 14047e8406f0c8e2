/*
 * Header and text rows of the learn-more list, each holding the text it shows.
 */
package com.lorrafen.consent2.ui.adpreferences.purposelearnmore

import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem

internal data class PurposeLearnMoreHeaderData(
    val text: String
) : BaseListItem(PurposeLearnMoreViewType.HEADER)

internal data class PurposeLearnMoreTextData(
    val text: String
) : BaseListItem(PurposeLearnMoreViewType.TEXT)
