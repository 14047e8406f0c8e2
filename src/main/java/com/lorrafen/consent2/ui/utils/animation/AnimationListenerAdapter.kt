/*
 * Animation listener with empty callbacks, so subclasses override only the ones they need.
 */
package com.lorrafen.consent2.ui.utils.animation

import android.view.animation.Animation

internal open class AnimationListenerAdapter : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
}
