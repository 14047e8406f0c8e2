/*
 * After every touch, this link movement method marks which LinkSpans overlap the text's current
 * selection, so LinkSpan can draw a pressed link differently. One lazily created instance is
 * shared by all callers.
 */
package com.lorrafen.consent2.ui.utils.span

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

/**
 * Needed for working with [LinkSpan].
 */
internal class LinksMovementMethod private constructor() : LinkMovementMethod() {

    companion object {
        val instance by lazy { LinksMovementMethod() }
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        // The superclass handles clicks and updates the selection first, so the spans below see
        // the selection left by this event.
        val result = super.onTouchEvent(widget, buffer, event)

        // All spans are cleared before marking, so a link pressed earlier does not keep its
        // selected look.
        buffer.getSpans(0, buffer.length, LinkSpan::class.java).forEach {
            it.selected = false
        }

        buffer.getSpans(
            Selection.getSelectionStart(buffer),
            Selection.getSelectionEnd(buffer),
            LinkSpan::class.java
        ).forEach {
            it.selected = true
        }

        return result
    }
}
