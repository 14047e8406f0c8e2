package com.lorrafen.consent2.ui.base.navigation

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

/**
 * Class that describes application navigation.
 */
sealed class NavigationCommand {
    /**
     * Close current fragment.
     */
    object CloseFragment : NavigationCommand()

    /**
     * Opens new fragment.
     */
    data class OpenFragment(val screen: KClass<out Fragment>, val arguments: Bundle? = null) : NavigationCommand()

    /**
     * Opens new activity.
     */
    data class OpenActivity(val intent: Intent) : NavigationCommand()
}
