/*
 * Navigation contract for consent screens; back must run on the main thread.
 */
package com.lorrafen.consent2.ui.base.navigation

import androidx.annotation.MainThread

internal interface BaseConsentNavigator {

    @MainThread
    fun back()
}
