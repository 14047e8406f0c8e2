package com.velsavio.ulamandroidsdk.mediation.internal

import com.velsavio.ulamandroidsdk.base.BaseSDKWaterfallAdapter
import com.velsavio.ulamandroidsdk.base.IBaseNetworkInitializationListener
import com.velsavio.ulamandroidsdk.base.InitializationListener
import com.velsavio.ulamandroidsdk.base.Network2
import com.velsavio.ulamandroidsdk.parameters.InitParameters
import com.velsavio.ulamandroidsdk.privacy.DataProtectionType

import java.util.concurrent.ConcurrentHashMap

/**
 * The configured networks' adapters and what the game set for all of them (consent, debug logging,
 * user id), which each adapter gets when it is created; [registeredCount] counts the adapters
 * that are initialised.
 */
internal object MediationRegistry {
    var dataProtectionPolicy: Pair<DataProtectionType, Boolean>? = null
    var loggingDebug = false
    var userId: String? = null
    val adapters: MutableMap<Network2, BaseSDKWaterfallAdapter> = ConcurrentHashMap()

    @Volatile
    var registeredCount = 0
    var initializationListener: InitializationListener? = null

    private val parameters = ConcurrentHashMap<Network2, InitParameters>()

    /**
     * The network's adapter, the object named by its adapter name.
     */
    fun createAdapter(network: Network2, parameters: InitParameters): BaseSDKWaterfallAdapter {
        val adapter = Class.forName(network.adapterName).getField("INSTANCE").get(null) as BaseSDKWaterfallAdapter
        dataProtectionPolicy?.let { adapter.setDataProtectionPolicy(it.first, it.second) }
        adapter.setLoggingDebug(loggingDebug)
        userId?.let { adapter.setUserId(it) }
        adapters[network] = adapter
        this.parameters[network] = parameters
        return adapter
    }

    /**
     * Initialises every created adapter with its parameters.
     */
    fun initialize(listener: IBaseNetworkInitializationListener) {
        adapters.forEach { (network, adapter) -> adapter.init(parameters.getValue(network), listener) }
    }
}
