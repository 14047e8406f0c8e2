/*
 * Animates a RecyclerView row's height between its collapsed and expanded sizes when a rebind of
 * the same item flips its expanded state. bind checks whether itemView.tag already holds this
 * item: if so and the dropdown's visibility disagrees with the item, or an animation is still
 * running, it measures both heights and runs a ValueAnimator. Otherwise it only sets the
 * dropdown's visibility. The running animator is kept in currentAnimator, so the next bind cancels
 * it before starting its own.
 */
package com.lorrafen.consent2.ui.adpreferences.common

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import androidx.core.view.doOnDetach
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.lorrafen.consent2.ui.adpreferences.utils.HeightUpdateListener
import com.lorrafen.consent2.ui.adpreferences.utils.targetHeight

abstract class ExpandableViewHolder<DataT : Expandable, ViewModelT>(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    protected abstract val chevron: View
    protected abstract val dropdownView: View

    open fun bind(item: DataT, viewModel: ViewModelT) {
        val sameView = itemView.tag == item
        itemView.tag = item
        chevron.isActivated = item.isExpanded

        // A new item bound to a recycled view never animates, but any bind during a running
        // animation restarts one.
        if ((dropdownView.isVisible != item.isExpanded && sameView) || currentAnimator != null) {
            // Mid-animation this is the interrupted height, so a reversal continues from where the
            // view stopped.
            val closedHeight = itemView.height
            dropdownView.isVisible = item.isExpanded // Need to set visible to measure size
            val expandedHeight = itemView.targetHeight
            // When collapsing, the dropdown stays visible during the shrink and is hidden only in
            // onAnimationEnd.
            if (!item.isExpanded) {
                dropdownView.isVisible = true
            }

            val animator: Animator =
                ValueAnimator.ofInt(closedHeight, expandedHeight)

            // end a running animation once the view is detached
            itemView.doOnDetach {
                if (animator.isRunning) {
                    animator.end()
                }
            }

            (animator as ValueAnimator).addUpdateListener(
                HeightUpdateListener(itemView, dropdownView)
            )
            animator.addListener(object : Animator.AnimatorListener {
                private var cancelled = false

                override fun onAnimationStart(animation: Animator) {
                    itemView.layoutParams = itemView.layoutParams.apply { height = closedHeight }
                    cancelled = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Wrap content is restored even after a cancel, so later measurements see the
                    // natural height.
                    itemView.layoutParams = itemView.layoutParams.apply { height = -2 } // WRAP_CONTENT
                    // A cancelled animator leaves visibility and currentAnimator to the animator
                    // that replaced it.
                    if (!cancelled) {
                        if (!item.isExpanded) {
                            dropdownView.isVisible = false
                        }
                        currentAnimator = null
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })

            animator.duration = 300L
            // The old animator's onAnimationCancel runs before its onAnimationEnd, so the old one
            // skips its cleanup.
            currentAnimator?.cancel()
            currentAnimator = animator
            animator.start()
        } else if (!sameView) {
            dropdownView.isVisible = item.isExpanded
        }
    }

    internal var currentAnimator: Animator? = null
}
