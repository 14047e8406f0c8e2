/*
 * Lets a host attach a Navigator and detach it again, so commands reaching the holder go to
 * whichever navigator is attached.
 */
package com.lorrafen.consent2.ui.base.navigation

/**
 * Interface that allows to set/remove [Navigator].
 */
interface NavigatorHolder {

    /**
     * Sets [Navigator].
     * After the [Navigator] is set all pending navigation commands should be executed.
     *
     * @param navigator [Navigator] that should receive navigation commands.
     */
    fun setFlowNavigator(navigator: Navigator)

    /**
     * Detaches the current [Navigator].
     */
    fun removeFlowNavigator()
}

private const val TAG = "[ProxyBufferedNavigator]"
