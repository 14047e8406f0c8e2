/*
 * Names placeholders by one-based position, so index 0 becomes "#1" and index 2 becomes "#3".
 */
package com.lorrafen.consent2.ui.utils.resources

internal object DefaultPlaceholderNameGenerator : PlaceholderNameGenerator {

    override fun getPlaceholderName(index: Int): String = "#${(index + 1)}"
}
