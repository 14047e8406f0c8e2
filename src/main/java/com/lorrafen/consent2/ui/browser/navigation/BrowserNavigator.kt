/*
 * Gives the browser screen its own navigator type, adding no members to the base consent navigator
 * contract.
 */
package com.lorrafen.consent2.ui.browser.navigation

import com.lorrafen.consent2.ui.base.navigation.BaseConsentNavigator

internal interface BrowserNavigator : BaseConsentNavigator
