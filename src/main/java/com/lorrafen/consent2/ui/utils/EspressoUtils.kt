package com.lorrafen.consent2.ui.utils

import android.view.View

/**
 * Method to set Espresso tag to a view. Does nothing in this build.
 *
 * @param name Tag.
 * @param id Id for uniqueness.
 */
@Suppress("UNUSED_PARAMETER")
internal fun View.setUiTestTag(name: String, id: Int? = null) {
}
