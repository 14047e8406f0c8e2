/*
 * Maps a zero-based placeholder index to the literal token that stands for it in a string
 * resource.
 */
package com.lorrafen.consent2.ui.utils.resources

internal interface PlaceholderNameGenerator {

    fun getPlaceholderName(index: Int): String
}
