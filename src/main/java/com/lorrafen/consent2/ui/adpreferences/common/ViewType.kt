/*
 * Carries the RecyclerView view type of a list item.
 */
package com.lorrafen.consent2.ui.adpreferences.common

internal abstract class ViewType(val viewType: Int)
