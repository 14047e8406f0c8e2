/*
 * Guards navigator calls with a one-shot isNavigatorReady flag: onFragmentResumed opens it, and
 * each navigation closes it before acting, so a double tap triggers at most one back until the
 * next resume.
 */
package com.lorrafen.consent2.ui.base

import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModel
import com.lorrafen.consent2.ui.base.navigation.BaseConsentNavigator

internal abstract class BaseConsentViewModel<NavigatorT : BaseConsentNavigator>(protected val navigator: NavigatorT) :
    ViewModel() {

    protected var isNavigatorReady = false

    /**
     * shouldPreUnlock forces the flag open. shouldPostLock, on by default, closes the flag before
     * block runs, so navigation requested from inside block is refused.
     */
    protected fun withNavigator(
        shouldPreUnlock: Boolean = false,
        shouldPostLock: Boolean = true,
        block: NavigatorT.() -> Unit,
    ) {
        if (shouldPreUnlock) {
            isNavigatorReady = true
        }
        if (isNavigatorReady) {
            if (shouldPostLock) {
                isNavigatorReady = false
            }
            block.invoke(navigator)
        }
    }

    fun onFragmentResumed() {
        isNavigatorReady = true
    }

    @CallSuper
    open fun onNavigationClick() {
        if (isNavigatorReady) {
            isNavigatorReady = false
            navigator.back()
        }
    }

    @CallSuper
    open fun onBackPressed() {
        if (isNavigatorReady) {
            isNavigatorReady = false
            navigator.back()
        }
    }
}
