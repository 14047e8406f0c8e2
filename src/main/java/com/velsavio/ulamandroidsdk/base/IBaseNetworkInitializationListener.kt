package com.velsavio.ulamandroidsdk.base

/**
 * The result of a network adapter's initialisation, with the seconds it took.
 */
interface IBaseNetworkInitializationListener {
    fun onNetworkSDKInitialized(network: String, latency: Double)
    fun onNetworkSDKFailedToInitialize(network: String, latency: Double, failure: InitializationFailure)

    enum class FailureReason {
        ContextNotAvailable,
        NetworkInitializationFailure,
        NetworkAlreadyInitialized
    }

    class InitializationFailure(val failureReason: FailureReason, val failureDescription: String? = null)
}
