/*
 * Builds displayable text from a string resource. Each positional token is replaced, in order,
 * with its placeholder's rendered value. Newlines are then turned into line breaks and the result
 * is parsed as HTML. Placeholders are resolved on every call, so Dynamic values are read fresh
 * each time.
 */
package com.lorrafen.consent2.ui.utils.resources

import androidx.core.text.HtmlCompat

internal class PlaceholderStringImpl(
        private val mainStringId: Int,
        private vararg val placeholders: Placeholder
) : PlaceholderString {

    private val placeholderNameGenerator: PlaceholderNameGenerator = DefaultPlaceholderNameGenerator

    override fun toCharSequence(resourceProvider: ResourceProvider): CharSequence {
        var value: String = resourceProvider.getString(mainStringId)

        // Replacements run one after another on the growing string, so text inserted for an
        // earlier placeholder is searched again for later tokens. Every occurrence of a token is
        // replaced.
        placeholders.forEachIndexed { index, placeholder ->
            value = value.replace(
                    oldValue = placeholderNameGenerator.getPlaceholderName(index),
                    newValue = placeholder.toString(resourceProvider)
            )
        }

        // Newlines are swapped for <br> before parsing, because HTML parsing collapses a plain
        // newline into a space.
        return HtmlCompat.fromHtml(value.replace("\n", HTML_NEWLINE), HtmlCompat.FROM_HTML_MODE_LEGACY, null, null)
    }

    companion object {
        private const val HTML_NEWLINE = "<br>"
    }
}
