/*
 * Defines the contract for applying NavigationCommand values to the screen flow and for reporting
 * the fragment that is shown now.
 */
package com.lorrafen.consent2.ui.base.navigation

import androidx.fragment.app.Fragment

interface Navigator {

    /**
     * Returns current fragment or null if fragment is not present.
     */
    val currentFragment: Fragment?

    /**
     * Updates navigation flow by applying the given navigation command.
     *
     * @param command Associated navigation command.
     */
    fun applyCommand(command: NavigationCommand)
}

private const val TAG = "[Navigator]"
