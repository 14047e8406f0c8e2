/*
 * Makes consecutive rows of card view types look like one rounded card and draws dividers between
 * the rows inside such a run. onDraw gives each visible child an outline provider whose rounding
 * mode comes from getRoundMode. getRoundMode looks at the view types of the adapter positions
 * before and after the child. onDrawOver recomputes the same mode to decide which children get a
 * divider along their bottom edge. Because both passes use getRoundMode, the corners and the
 * dividers stay consistent.
 */
package com.lorrafen.consent2.ui.adpreferences.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.lorrafen.consent2.R
import kotlin.math.roundToInt

/**
 * Additional [RecyclerView.ItemDecoration] that helps to show card views and add separators
 * between them.
 *
 * @param context Any context
 * @param cornerRadius Card view corner radius that will be added to root view of [RecyclerView.ViewHolder].
 * Standard corner radius is set by default.
 * @param cardViewTypes Card view types. Cards will be separated by drawn divider.
 */
internal class AdPrefsListDecoration(
    context: Context,
    private val cornerRadius: Float = context.resources.getDimension(R.dimen.eb_consent_adPrefs_cardCornerRadius),
    private val cardViewTypes: Set<Int>,
) : RecyclerView.ItemDecoration() {

    private val divider =
        AppCompatResources.getDrawable(context, R.drawable.eb_consent_list_divider)!!

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val childCount = parent.childCount
        for (childIndex in 0 until childCount) {
            val child = parent.getChildAt(childIndex)

            //Calculate card corners rounding mode for view.
            val mode = getRoundMode(parent, child)
            val outlineProvider = child.outlineProvider
            // When the child already has a RoundOutlineProvider with a different mode, the
            // existing provider is changed in place, and invalidateOutline makes the view rebuild
            // its outline from it.
            if (outlineProvider is RoundOutlineProvider && outlineProvider.roundingMode != mode) {
                //Apply corners rounding for existing outline provider if mode is different
                outlineProvider.roundingMode = mode
                child.invalidateOutline()
            } else {
                //Apply new corners rounding
                child.outlineProvider = RoundOutlineProvider(mode, cornerRadius)
                child.clipToOutline = true
            }

        }
    }

    /**
     * Use this method to calculate rounding mode that will be applied to card view and set its
     * outline to clip it and make round corners.
     */
    private fun getRoundMode(parent: RecyclerView, item: View): RoundingMode {
        // Current holder
        val holder = parent.getChildViewHolder(item)
        val currentViewType = holder.itemViewType

        // Previous holder
        val prevPos = holder.bindingAdapterPosition - 1
        val prevViewType = parent.findViewHolderForAdapterPosition(prevPos)?.itemViewType

        // Next holder
        val nextPos = holder.bindingAdapterPosition + 1
        val nextViewType = parent.findViewHolderForAdapterPosition(nextPos)?.itemViewType

        // Example: three adjacent card rows get TOP, NONE and BOTTOM, a card with non-card rows on
        // both sides gets ALL, and any non-card row gets NONE.
        return if (cardViewTypes.contains(currentViewType)) {
            return when {
                !prevViewType.isCard() && !nextViewType.isCard() -> {
                    // Standalone card view
                    RoundingMode.ALL
                }
                prevViewType.isCard() && !nextViewType.isCard() -> {
                    // Last card item
                    RoundingMode.BOTTOM
                }
                !prevViewType.isCard() && nextViewType.isCard() -> {
                    // First card item
                    RoundingMode.TOP
                }
                else -> {
                    // Middle card item
                    RoundingMode.NONE
                }
            }
        } else {
            RoundingMode.NONE
        }
    }

    /**
     * A null view type is never in cardViewTypes, so a missing neighbor always counts as a
     * non-card.
     */
    private fun Int?.isCard(): Boolean =
        this in cardViewTypes

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The save and restore pair keeps any canvas state changes from the divider drawing out of
        // later drawing.
        canvas.save()

        val padding = Rect()
        divider.getPadding(padding)

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val holder = parent.getChildViewHolder(child)

            //Calculate if holder is card view
            val viewType = holder.itemViewType

            //Calculate if divider should be drawn
            val mode = getRoundMode(parent, child)
            // Only TOP and NONE cards have another card after them. BOTTOM and ALL cards end a
            // run, so no divider is drawn under the last card.
            val isIntermediateCard = viewType in cardViewTypes
                    && (mode == RoundingMode.NONE || mode == RoundingMode.TOP)


            if (isIntermediateCard) {
                //Draw divider between cards
                val bounds = Rect()
                parent.getDecoratedBoundsWithMargins(child, bounds)

                // The divider sits inside the bottom edge of the decorated bounds and is
                // intrinsicHeight tall. It is shifted by translationY so it moves with item
                // animations. For example, bounds.bottom 300, translationY 0 and intrinsicHeight 2
                // give top 298 and bottom 300.
                divider.setBounds(
                    /* left = */ child.left + padding.left,
                    /* top = */ bounds.bottom + child.translationY.roundToInt() - divider.intrinsicHeight,
                    /* right = */ child.right,
                    /* bottom = */ bounds.bottom + child.translationY.roundToInt(),
                )
                divider.draw(canvas)
            }
        }

        canvas.restore()
    }

}
