/*
 * Provides a splash flow flag that starts unfinished and changes only through finish. Its setter
 * is private. It notifies its listener only on the first transition, so repeated finish calls do
 * nothing, and a listener attached after finishing is never called.
 */
package com.lorrafen.consent2.ui.splash

import com.lorrafen.PublicApi

@PublicApi
class MutableSplashFlowObservable(override val name: String) : SplashFlowObservable {

    override var isFinished: Boolean = false
        private set

    override var listener: SplashFlowObservable.Listener? = null

    fun finish() {
        if (isFinished) {
            return
        }
        isFinished = true
        listener?.onFinished()
    }

    override fun toString(): String =
        "MutableSplashFlowObservable(name='$name', value=$isFinished)"
}
