/*
 * Spacer row in the partners list carrying only its height.
 */
package com.lorrafen.consent2.ui.adpreferences.partners

import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem

internal data class GapData(
    val height: Int
) : BaseListItem(8)
