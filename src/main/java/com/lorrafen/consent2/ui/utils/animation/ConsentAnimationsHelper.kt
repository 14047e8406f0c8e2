/*
 * Loads view and fragment animations from resources and applies them, using bottom slides on
 * tablets and fades elsewhere for reveal and hide. The view methods check visibility first, so
 * they do nothing when the view is already in the target state. They make a view visible when its
 * animation starts and hide it when its animation ends. For fragment changes,
 * getConsentFragmentAnimation picks a ConsentFragmentAnimation from the source and target classes,
 * and setCustomFragmentAnimation turns that value into animation resource ids on a
 * FragmentTransaction.
 */
package com.lorrafen.consent2.ui.utils.animation

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.lorrafen.consent2.R
import com.lorrafen.consent2.ui.adpreferences.partners.PartnersFragment
import com.lorrafen.consent2.ui.adpreferences.purposelearnmore.PurposeLearnMoreFragment
import com.lorrafen.consent2.ui.adpreferences.purposes.PurposesFragment
import com.lorrafen.consent2.ui.browser.BrowserFragment
import com.lorrafen.consent2.ui.consentrequest.ads.ConsentAdsFragment
import com.lorrafen.consent2.ui.consentrequest.easy.ConsentEasyFragment
import com.lorrafen.consent2.ui.consentrequest.options.ConsentEasyOptionsFragment
import com.lorrafen.extensions.isTablet
import kotlin.reflect.KClass

/**
 * Animations delay in milliseconds for delayed in sync with fragment transition.
 */
internal const val ANIMATION_DURATION_MS: Long = 300

/**
 * Tool for loading, setting, executing custom and/or delayed animations.
 *
 * @see ConsentAnimationsExt.kt
 */
internal class ConsentAnimationsHelper(private val context: Context) {

    /**
     * Read once at construction, so the tablet decision is fixed for the helper's lifetime.
     */
    private val isTablet = isTablet(context)

    /**
     * Each custom getter loads a new Animation on every access, so a listener attached in one call
     * never carries over to another.
     */
    private val revealAnimation: Animation
        get() = if (isTablet) {
            AnimationUtils.loadAnimation(context, R.anim.eb_consent_slide_in_bottom)
        } else {
            AnimationUtils.loadAnimation(context, R.anim.eb_consent_fade_in)
        }

    private val hideAnimation: Animation
        get() = if (isTablet) {
            AnimationUtils.loadAnimation(context, R.anim.eb_consent_slide_out_bottom)
        } else {
            AnimationUtils.loadAnimation(context, R.anim.eb_consent_fade_out)
        }

    private val fadeInAnimation: Animation
        get() = AnimationUtils.loadAnimation(context, R.anim.eb_consent_fade_in)

    private val fadeOutAnimation: Animation
        get() = AnimationUtils.loadAnimation(context, R.anim.eb_consent_fade_out)

    /**
     * Reveals the given view as bottom sheet dialog on tablets, otherwise fade-in animation.
     * Only executes prepared animation if the view is not visible.
     */
    fun reveal(view: View) {
        if (view.visibility != View.VISIBLE) {
            // Visibility is set in the start callback, so the view becomes visible only once the
            // animation begins.
            revealAnimation.onStart {
                view.visibility = View.VISIBLE
            }.start(view)
        }
    }

    /**
     * Hides the given view as bottom sheet dialog on tablets, otherwise fade-out animation.
     * Only executes prepared animation if the view is visible.
     */
    fun hide(view: View) {
        if (view.visibility == View.VISIBLE) {
            // GONE is applied only after the animation ends; hiding the view earlier would cut the
            // exit animation off.
            hideAnimation.onEnd {
                view.visibility = View.GONE
            }.start(view)
        }
    }

    /**
     * Reveals the given view with fade-in animation.
     * Only executes prepared animation if the view is not visible.
     */
    fun fadeIn(view: View) {
        if (view.visibility != View.VISIBLE) {
            // Unlike reveal, this always fades, whatever the device type.
            view.startAnimation(
                fadeInAnimation.onStart {
                    view.visibility = View.VISIBLE
                }
            )
        }
    }

    /**
     * Hides the given view with fade-out animation, then executes [onEnd].
     * Only executes prepared animation if the view is visible.
     */
    fun fadeOut(view: View, onEnd: (() -> Unit)? = null) {
        if (view.visibility == View.VISIBLE) {
            // The caller's onEnd runs after the view is already GONE. It never runs if the view
            // was not visible to begin with.
            fadeOutAnimation.onEnd {
                view.visibility = View.GONE
                onEnd?.invoke()
            }.start(view)
        }
    }

    /**
     * Gets one of the prepared consent fragment animations depending from what fragment to what it moves.
     *
     * @see ConsentFragmentAnimation
     */
    fun getConsentFragmentAnimation(
        previousFragment: KClass<out Fragment>?,
        nextFragment: KClass<out Fragment>
    ): ConsentFragmentAnimation =
        when {
            // This case is checked first, so the first fragment shown always gets DEFAULT. For
            // example, with no previous fragment and PurposesFragment next the result is DEFAULT,
            // but with any previous fragment it is SLIDE_FROM_BOTTOM.
            previousFragment == null -> {
                ConsentFragmentAnimation.DEFAULT
            }
            nextFragment == ConsentEasyOptionsFragment::class
                    || nextFragment == PurposeLearnMoreFragment::class
                    || nextFragment == BrowserFragment::class
                    || nextFragment == PartnersFragment::class -> {
                ConsentFragmentAnimation.SLIDE_FROM_RIGHT
            }
            nextFragment == PurposesFragment::class -> {
                ConsentFragmentAnimation.SLIDE_FROM_BOTTOM
            }
            nextFragment == ConsentAdsFragment::class
                    || nextFragment == ConsentEasyFragment::class -> {
                ConsentFragmentAnimation.FADE
            }
            else -> {
                // Any other target class falls back to no custom animation.
                ConsentFragmentAnimation.DEFAULT
            }
        }

    fun setCustomFragmentAnimation(
        animationMode: ConsentFragmentAnimation,
        transaction: FragmentTransaction
    ): FragmentTransaction = transaction.apply {
        when (animationMode) {
            ConsentFragmentAnimation.SLIDE_FROM_RIGHT -> {
                // The arguments are enter, exit, pop-enter and pop-exit, so the first pair applies
                // on forward navigation and the second when the back stack pops.
                setCustomAnimations(
                    R.anim.eb_consent_slide_in_left,
                    R.anim.eb_consent_slide_out_right,
                    R.anim.eb_consent_slide_in_right,
                    R.anim.eb_consent_slide_out_left
                )
            }
            ConsentFragmentAnimation.FADE -> {
                // The incoming fragment uses a delayed fade-in while the outgoing one fades out,
                // in both directions.
                setCustomAnimations(
                    R.anim.eb_consent_delayed_fade_in,
                    R.anim.eb_consent_fade_out,
                    R.anim.eb_consent_delayed_fade_in,
                    R.anim.eb_consent_fade_out
                )
            }
            ConsentFragmentAnimation.SLIDE_FROM_BOTTOM -> {
                // Going forward, the new fragment slides up over the old one, which stays in
                // place. On pop, the returning fragment stays while the leaving one slides down.
                setCustomAnimations(
                    R.anim.eb_consent_slide_in_bottom,
                    R.anim.eb_consent_stay,
                    R.anim.eb_consent_stay,
                    R.anim.eb_consent_slide_out_bottom
                )
            }
            // The transaction is returned without this call setting any custom animations on it.
            ConsentFragmentAnimation.DEFAULT -> {
                //default animation
            }
        }
    }
}
