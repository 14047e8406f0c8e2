/*
 * Turns each NavigationCommand into work on the given activity: opening a fragment adds it to the
 * container on the back stack above the hidden previous one, closing pops the back stack, and
 * opening an activity starts the intent. All fragment work goes through the activity's support
 * FragmentManager and the container id, which together decide which fragment counts as current.
 */
package com.lorrafen.consent2.ui.base.navigation

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.annotation.MainThread
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.ui.utils.animation.ConsentAnimationsHelper
import com.lorrafen.consent2.ui.utils.animation.ConsentFragmentAnimation
import com.lorrafen.consent2.ui.utils.animation.setConsentAnimations
import com.lorrafen.log.BaseLog
import java.util.logging.Level
import kotlin.reflect.KClass

/**
 * Performs consent flow transitions by applying fragment transactions and activity transitions
 * based on received navigation commands.
 *
 * @param activity Activity that holds fragment container and is responsible for fragment manipulations.
 * @param containerViewId Id of fragment container view that holds root fragments.
 */
internal class NavigatorImpl constructor(
    private val activity: AppCompatActivity,
    private val animationsHelper: ConsentAnimationsHelper,
    @IdRes private val containerViewId: Int
) : Navigator {

    /**
     * Read from the manager on every access, so it reflects the container's state at call time
     * rather than a cached value.
     */
    override val currentFragment: Fragment?
        get() = fragmentManager.findFragmentById(containerViewId)

    private val fragmentManager: FragmentManager
        get() = activity.supportFragmentManager

    override fun applyCommand(command: NavigationCommand) {
        when (command) {
            is NavigationCommand.OpenFragment -> openFragment(command.screen, command.arguments)
            NavigationCommand.CloseFragment -> closeFragment()
            is NavigationCommand.OpenActivity -> activity.startActivity(command.intent)
        }
    }

    private fun openFragment(screen: KClass<out Fragment>, args: Bundle?) {
        val parentFragment = currentFragment
        // The animation depends on the pair of screens; the previous class is null when the
        // container is empty.
        val animation: ConsentFragmentAnimation =
            animationsHelper.getConsentFragmentAnimation(parentFragment?.let { it::class }, screen)

        // Adding instead of replacing keeps the previous fragment alive, and the back stack entry
        // lets closeFragment undo the whole transaction, showing it again.
        fragmentManager.beginTransaction()
            .setConsentAnimations(animationsHelper, animation)
            .setReorderingAllowed(true)
            .add(containerViewId, screen.java, args)
            .addToBackStack(null)
            .apply {
                parentFragment?.let { fragment ->
                    hide(fragment)
                    // The covered fragment is hidden and capped at STARTED, so it leaves the
                    // resumed state while staying in memory.
                    setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                }
            }
            .commit()
    }

    @MainThread
    private fun closeFragment() {
        // With an empty back stack this only logs a warning, so the first fragment in the
        // container is not removed here.
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
        } else {
            val log: BaseLog = ConsentLog
            val level = Level.WARNING
            if (log.isEnabled) {
                log.logger.log(level, "[Navigator] can't close fragment, back stack is empty")
            }
        }
    }
}
