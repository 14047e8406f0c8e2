/*
 * Kinds of transition applied when one consent fragment replaces another.
 */
package com.lorrafen.consent2.ui.utils.animation

/**
 * Type of animation to execute on fragment change
 */
internal enum class ConsentFragmentAnimation {
    SLIDE_FROM_RIGHT, SLIDE_FROM_BOTTOM, FADE, DEFAULT
}
