/*
 * Detaches a view from its parent ViewGroup and does nothing when the parent is absent or is not a
 * ViewGroup. removeViewInLayout skips the layout request and invalidation that removeView
 * performs.
 */
package com.lorrafen.extensions

import android.view.View
import android.view.ViewGroup

/**
 * Removes current View from parent View, if has parent instance.
 *
 * @param [invalidate] if true [ViewGroup.removeView] will be called,
 * otherwise [ViewGroup.removeViewInLayout].
 */
fun View.removeFromParent(invalidate: Boolean = true) {
    if (parent is ViewGroup) {
        val viewGroup = parent as ViewGroup

        if (invalidate) {
            viewGroup.removeView(this)
        } else {
            viewGroup.removeViewInLayout(this)
        }
    }
}
