/*
 * Implements the browser navigator by handing the supplied consent navigator to the base
 * implementation, adding no behavior of its own.
 */
package com.lorrafen.consent2.ui.browser.navigation

import com.lorrafen.consent2.ui.base.navigation.BaseConsentNavigatorImpl
import com.lorrafen.consent2.ui.consent.navigation.ConsentNavigator

internal class BrowserNavigatorImpl(
    navigator: ConsentNavigator,
) : BaseConsentNavigatorImpl(navigator),
    BrowserNavigator
