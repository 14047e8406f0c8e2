/*
 * Groups of screens that ConsentNavigatorImpl.closeGroup closes together from the top of its
 * stack.
 */
package com.lorrafen.consent2.ui.consent.navigation

internal enum class ConsentNavigatorGroup {
    CONSENT,
    BROWSER,
    PRIVACY_SETTINGS
}
