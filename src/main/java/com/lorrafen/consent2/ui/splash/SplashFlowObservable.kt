/*
 * Defines a named, read-only finished flag with a replaceable listener, which splash flows use to
 * report that they have completed.
 */
package com.lorrafen.consent2.ui.splash

import com.lorrafen.PublicApi

@PublicApi
interface SplashFlowObservable {

    fun interface Listener {
        fun onFinished()
    }

    val name: String

    val isFinished: Boolean

    var listener: Listener?
}
