/*
 * Renders text that contains placeholders into displayable text, resolving resources through the
 * given provider when it is called.
 */
package com.lorrafen.consent2.ui.utils.resources

interface PlaceholderString {

    fun toCharSequence(resourceProvider: ResourceProvider): CharSequence
}
