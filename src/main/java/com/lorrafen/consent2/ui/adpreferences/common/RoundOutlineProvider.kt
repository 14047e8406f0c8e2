/*
 * Rounds only chosen corners of a view's outline. It stretches the rounded rectangle past the
 * view's bounds on the unrounded sides, so those corners fall outside the view.
 */
package com.lorrafen.consent2.ui.adpreferences.common

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

internal class RoundOutlineProvider(
    var roundingMode: RoundingMode = RoundingMode.NONE,
    private val cornerRadius : Float = 0f
) : ViewOutlineProvider() {

    private val topOffset: Int
        get() = when (roundingMode) {
            RoundingMode.TOP, RoundingMode.ALL -> 0
            // With radius 16 and BOTTOM, the rectangle's top is at -16, so the top corners lie
            // above the view.
            RoundingMode.BOTTOM, RoundingMode.NONE -> cornerRadius.toInt()
        }

    private val bottomOffset: Int
        get() = when (roundingMode) {
            RoundingMode.BOTTOM, RoundingMode.ALL -> 0
            RoundingMode.TOP, RoundingMode.NONE -> cornerRadius.toInt()
        }

    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(
            0,
            0 - topOffset,
            view.width,
            view.height + bottomOffset,
            cornerRadius
        )
    }

}
