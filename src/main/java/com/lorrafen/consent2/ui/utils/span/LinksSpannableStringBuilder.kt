/*
 * Copies text into a spannable builder and, during construction, replaces every URLSpan with a
 * LinkSpan. Each LinkSpan covers the same range, keeps the same flags and sends clicks to the
 * given listener instead of the default URL handling.
 */
package com.lorrafen.consent2.ui.utils.span

import android.text.SpannableStringBuilder
import android.text.style.URLSpan

/**
 * A SpannableStringBuilder alternative for working with links. Needs to provide a click listener for
 * [LinkSpan]
 */
class LinksSpannableStringBuilder(
    text: CharSequence,
    private val clickListener: (String) -> Unit
) : SpannableStringBuilder(text) {

    init {
        replaceLinks()
    }

    private fun replaceLinks() {
        getSpans(0, length, URLSpan::class.java).forEach { span ->
            val url = span.url
            setSpan(
                LinkSpan(url, clickListener),
                getSpanStart(span),
                getSpanEnd(span),
                getSpanFlags(span)
            )
            // Removing the original leaves a single clickable span on each link range.
            removeSpan(span)
        }
    }
}
