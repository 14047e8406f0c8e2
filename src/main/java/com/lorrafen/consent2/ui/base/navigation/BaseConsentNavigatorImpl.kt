/*
 * Adapts a ConsentNavigator to BaseConsentNavigator by forwarding back to it; the class is open
 * for subclassing.
 */
package com.lorrafen.consent2.ui.base.navigation

import com.lorrafen.consent2.ui.consent.navigation.ConsentNavigator

internal open class BaseConsentNavigatorImpl(val navigator: ConsentNavigator) : BaseConsentNavigator {

    /**
     * Navigates user back.
     */
    override fun back() {
        navigator.back()
    }
}
