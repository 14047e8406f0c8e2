/*
 * Height helpers for expanding rows: the height a view wants at its current width, and an
 * animator listener that applies the animated height to the row.
 */
package com.lorrafen.consent2.ui.adpreferences.utils

import android.animation.ValueAnimator
import android.view.View

/**
 * Height of the view measured with wrap content at its current width.
 */
internal val View.targetHeight: Int
    get() {
        measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        return measuredHeight
    }

/**
 * Sets each animated Int value as the height of [itemView], the row whose [dropdownView] opens or
 * closes.
 */
internal class HeightUpdateListener(
    private val itemView: View,
    private val dropdownView: View
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        itemView.layoutParams = itemView.layoutParams.apply {
            height = animation.animatedValue as Int
        }
    }
}
