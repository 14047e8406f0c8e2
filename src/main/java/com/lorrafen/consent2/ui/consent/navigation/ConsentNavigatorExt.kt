/*
 * Adds a way to reset the stack and a signal for finishing the host to ConsentNavigator.
 */
package com.lorrafen.consent2.ui.consent.navigation

import io.reactivex.Observable

import kotlin.Unit

internal interface ConsentNavigatorExt : ConsentNavigator {

    fun clear()

    fun isReadyToFinish(): Observable<Unit>
}
