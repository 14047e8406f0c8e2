package com.velsavio.ulamandroidsdk.base

/**
 * Told once the SDK is initialised, that is once a configured network is ready.
 */
interface InitializationListener {
    fun onInitializationCompleted()
}
