/*
 * A list row showing one string-resource label.
 */
package com.lorrafen.consent2.ui.adpreferences.purposes

import androidx.annotation.StringRes
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import com.google.android.gms.common.internal.Objects

internal data class AdPrefsLabelData(@StringRes val labelResId: Int) : BaseListItem(2) {
    /**
     * Hashes the view type together with the resource id to form the row id.
     */
    override val viewId: Int = Objects.hashCode(viewType, labelResId)
}
