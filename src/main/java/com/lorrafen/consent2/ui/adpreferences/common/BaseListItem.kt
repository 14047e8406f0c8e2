package com.lorrafen.consent2.ui.adpreferences.common

/**
 * Base item of [androidx.recyclerview.widget.RecyclerView] list that contains default viewType
 * value.
 */
internal abstract class BaseListItem(viewType: Int) :
    ViewType(viewType) {

    /**
     * Each [BaseListItem] can override its viewId that will represent its uniqueness.
     * By default [viewId] is same as [viewType] of [BaseListItem].
     */
    open val viewId: Int = viewType.hashCode()

    /**
     * If true item is visible in list.
     */
    var isVisible: Boolean = true

}
