/*
 * Which edges of a view RoundOutlineProvider draws with rounded corners.
 */
package com.lorrafen.consent2.ui.adpreferences.common

enum class RoundingMode {
    TOP,
    BOTTOM,
    ALL,
    NONE
}
