/*
 * Common contract for partner rows: a display name, an optional shared id and mutable selection.
 */
package com.lorrafen.consent2.ui.adpreferences.partners

import com.lorrafen.consent2.ui.adpreferences.common.Expandable

internal interface PartnerData : Expandable {

    val name: String

    val sharedId: Int?

    var isSelected: Boolean
}
