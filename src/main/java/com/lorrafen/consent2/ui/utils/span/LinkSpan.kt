/*
 * Styles a link span and passes its URL to the given listener on click. The selected flag, set by
 * LinksMovementMethod, chooses the drawn color.
 */
package com.lorrafen.consent2.ui.utils.span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.graphics.ColorUtils

/**
 * A LinkSpan class of text span for links. Provide an URL and a click listener for open url.
 */
internal class LinkSpan(val url: String, private val clickListener: (String) -> Unit) :
    ClickableSpan() {
    var selected: Boolean = false

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
        if (selected) {
            ds.color = ds.linkColor
        } else {
            // Unselected links are drawn fully opaque. For example, a link color with alpha 0x80
            // becomes 0xFF with the same RGB. A selected link keeps the link color's own alpha.
            ds.color = ColorUtils.setAlphaComponent(ds.linkColor, 255)
        }
    }

    override fun onClick(widget: View) {
        clickListener.invoke(url)
    }
}
