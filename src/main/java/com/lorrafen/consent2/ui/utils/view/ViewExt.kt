/*
 * These TextView and Toolbar helpers do two things. One shows or hides text by changing only the
 * alpha of its current color. The other turns on uniform auto-sizing for the toolbar's title view.
 * If the toolbar is not yet laid out, or a layout is pending, that change waits for a one-shot
 * layout listener; otherwise it runs at once.
 */
package com.lorrafen.consent2.ui.utils.view

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import com.google.android.material.internal.ToolbarUtils

/**
 * Change text opacity to show or hide the text.
 */
internal fun TextView.setTextVisible(isVisible: Boolean) {
    // Hiding keeps the RGB and only sets alpha to 0, so the text keeps its space in the layout.
    // For example, 0xFF000000 becomes 0x00000000.
    setTextColor(ColorUtils.setAlphaComponent(currentTextColor, if (isVisible) 255 else 0))
}

internal fun Toolbar.autoSizeTitle() {
    if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The listener removes itself first, so the title setup runs on the next layout
                // only, not on later ones.
                view.removeOnLayoutChangeListener(this)
                ToolbarUtils.getTitleTextView(this@autoSizeTitle)?.apply {
                    // Horizontal scrolling is turned off so the title is measured against the
                    // available width when auto-sizing.
                    setHorizontallyScrolling(false)
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(
                        this,
                        TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
                    )
                }
            }
        })
    } else {
        // The toolbar is already laid out here. If no title view is found, nothing changes.
        ToolbarUtils.getTitleTextView(this)?.apply {
            setHorizontallyScrolling(false)
            TextViewCompat.setAutoSizeTextTypeWithDefaults(
                this,
                TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
            )
        }
    }
}
