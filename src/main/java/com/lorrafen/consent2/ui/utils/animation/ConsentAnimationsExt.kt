/*
 * Small helpers that attach a start or end callback to a view Animation, start it on one or
 * several views, and route fragment transaction animations through ConsentAnimationsHelper.
 */
package com.lorrafen.consent2.ui.utils.animation

import android.view.View
import android.view.animation.Animation
import androidx.fragment.app.FragmentTransaction

/**
 * Executes [onStart] when animation starts.
 */
internal fun Animation.onStart(onStart: () -> Unit): Animation = apply {
    // setAnimationListener keeps a single listener, so chaining onStart and onEnd on one Animation
    // leaves only the callback attached last.
    setAnimationListener(object : AnimationListenerAdapter() {
        override fun onAnimationStart(animation: Animation) {
            onStart()
        }
    })
}

/**
 * Executes [onEnd] when animation finished.
 */
internal fun Animation.onEnd(onEnd: () -> Unit): Animation = apply {
    setAnimationListener(object : AnimationListenerAdapter() {
        override fun onAnimationEnd(animation: Animation) {
            onEnd()
        }
    })
}

internal fun Animation.start(view: View) {
    view.startAnimation(this)
}

internal fun Animation.start(vararg views: View) {
    // Each view is handed the same Animation instance in turn.
    views.forEach { view ->
        start(view)
    }
}

/**
 * Wrapper for setCustomAnimations in fragment transactions.
 */
internal fun FragmentTransaction.setConsentAnimations(
    animationsHelper: ConsentAnimationsHelper,
    animation: ConsentFragmentAnimation
): FragmentTransaction = apply {
    animationsHelper.setCustomFragmentAnimation(animation, this)
}
