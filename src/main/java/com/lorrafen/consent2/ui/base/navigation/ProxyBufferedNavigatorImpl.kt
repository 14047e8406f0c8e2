/*
 * Stands between callers and the real Navigator: commands arriving while none is attached are
 * queued in order and replayed when one is set. Detaching only clears the reference, so later
 * commands queue again.
 */
package com.lorrafen.consent2.ui.base.navigation

import androidx.fragment.app.Fragment
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.log.BaseLog
import java.util.LinkedList
import java.util.Queue
import java.util.logging.Level

/**
 * Routes consent flow navigation to the installed instance of [Navigator].
 *
 * Commands applied while no [Navigator] is installed are buffered and executed
 * once a [Navigator] is set.
 */
class ProxyBufferedNavigatorImpl : NavigatorHolder, Navigator {

    private var navigator: Navigator? = null
    /**
     * First-in, first-out buffer, filled only while no navigator is attached.
     */
    private val navigationCommands: Queue<NavigationCommand> = LinkedList()

    override val currentFragment: Fragment?
        get() = navigator?.currentFragment

    override fun applyCommand(command: NavigationCommand) {
        // The elvis branch runs only when no navigator is attached, since a forwarded call returns
        // Unit and is never null.
        navigator?.applyCommand(command)
            ?: run {
                navigationCommands.add(command)
            }
    }

    override fun setFlowNavigator(navigator: Navigator) {
        this.navigator = navigator
        while (!navigationCommands.isEmpty()) {
            val command = navigationCommands.poll()
            if (command != null) {
                // The navigator is already set, so this forwards the command instead of queueing
                // it again; commands drain oldest first.
                applyCommand(command)
            } else {
                val log: BaseLog = ConsentLog
                val level = Level.CONFIG
                if (log.isEnabled) {
                    log.logger.log(level, "[ProxyBufferedNavigator] navigation command can't be null")
                }
                break
            }
        }
    }

    override fun removeFlowNavigator() {
        navigator = null
    }
}
