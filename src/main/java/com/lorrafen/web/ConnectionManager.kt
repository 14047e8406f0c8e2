/*
 * Keeps one process-wide holder of a shared OkHttp client and a live view of network connectivity.
 * A lazily created state flow is seeded from a synchronous ConnectivityManager reading and, on
 * first access, registers a network callback that keeps it current. Every availability and type
 * getter and flow reads from that one state. The platform level picks between a capabilities-based
 * callback on the default network and a legacy callback on internet-capable networks. The client
 * carries a disk cache, fixed timeouts and the UserAgent, IdentificationRequest and EuidResponse
 * interceptors.
 */
package com.lorrafen.web

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

import androidx.annotation.RequiresApi

import com.lorrafen.Singleton
import com.lorrafen.extensions.connectivityManager
import com.lorrafen.extensions.getDebug
import com.lorrafen.firebase.FirebaseWrapper
import com.lorrafen.utils.SingletonHolder
import com.lorrafen.web.rx.ConnectionInfo

import io.reactivex.Observable

import java.io.File
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asObservable

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

@Singleton
class ConnectionManager private constructor(
    context: Context
) : ConnectionManagerApi {

    private val connectivityManager = context.connectivityManager

    private val cache: Cache by lazy {
        val cacheDir = File(context.cacheDir, "modules-web")
        Cache(cacheDir, CACHE_SIZE)
    }

    /**
     * No callback is registered until this is first read. That first getter or flow access seeds
     * the state and then starts monitoring, so registration happens once per instance.
     */
    private val connectivityStateFlow: MutableStateFlow<ConnectionInfo> by lazy {
        MutableStateFlow(
            ConnectionInfo(
                connectivityManager.isNetworkAvailable(),
                connectivityManager.getConnectionType()
            )
        ).also {
            // DEFAULT_IMPL_VERSION is 30, matching the RequiresApi(R) on the capabilities-based
            // path, so older devices never reach it.
            if (Build.VERSION.SDK_INT >= DEFAULT_IMPL_VERSION) {
                startConnectivityMonitoring()
            } else {
                startLegacyConnectivityMonitoring()
            }
        }
    }

    /**
     * Built once, on first access. Application interceptors run in the order added, so
     * EuidResponseInterceptor sees the request after the two before it have handled it.
     */
    override val client: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_CONNECTION, TimeUnit.MILLISECONDS)
            .readTimeout(TIMEOUT_READ, TimeUnit.MILLISECONDS)
            .addInterceptor(UserAgentInterceptor(context))
            .addInterceptor(IdentificationRequestInterceptor())
            .addInterceptor(EuidResponseInterceptor())
            .cache(cache)

        // Body-level logging is added last and only when context.getDebug() is true, so it records the
        // request as the earlier interceptors left it.
        if (context.getDebug()) {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(logging)
        }
        builder.build()
    }

    /**
     * These getters read the latest snapshot, so their first call also starts monitoring, just as
     * the flows do.
     */
    override val connectionType: String
        get() = connectivityStateFlow.value.connectionType

    override fun isNetworkAvailable(): Boolean =
        connectivityStateFlow.value.isNetworkAvailable

    /**
     * asStateFlow hides the mutable type. Collectors get the current snapshot at once, then each
     * replacement.
     */
    override val connectionInfoFlow: Flow<ConnectionInfo>
        get() = connectivityStateFlow.asStateFlow()

    /**
     * Returns current network connectivity status.
     */
    override fun isNetworkAvailableFlow(): Flow<Boolean> =
        connectivityStateFlow.map { it.isNetworkAvailable }

    @Deprecated(
        message = "use coroutines API",
        replaceWith = ReplaceWith("isNetworkAvailableFlow()")
    )
    /**
     * Bridges the flow to RxJava; each subscription collects the flow on its own.
     */
    override val isNetworkAvailableObservable: Observable<Boolean>
        get() = isNetworkAvailableFlow().asObservable()

    override val connectionTypeFlow: Flow<String>
        get() = connectivityStateFlow.map { it.connectionType }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun startConnectivityMonitoring() {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                // Each capability change replaces the whole snapshot. For example, a validated
                // network with Wi-Fi and VPN transports becomes available with type wifi_vpn.
                connectivityStateFlow.value = networkCapabilities.getConnectionInfo()
            }

            override fun onLost(network: Network) {
                // A lost default network is treated as null capabilities, which yields not
                // available with type none.
                connectivityStateFlow.value = (null as NetworkCapabilities?).getConnectionInfo()
            }
        }
        // Only the system default network is tracked, so a switch to another network arrives as a
        // capability change of the new default.
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    @Suppress("ComplexMethod")
    private fun startLegacyConnectivityMonitoring() {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // The Network argument is ignored, and the active network is re-read on every
                // event, because the network lost may not be the active one.
                connectivityStateFlow.value = ConnectionInfo(
                    connectivityManager.isNetworkAvailable(),
                    connectivityManager.getConnectionType()
                )
            }

            override fun onLost(network: Network) {
                connectivityStateFlow.value = ConnectionInfo(
                    connectivityManager.isNetworkAvailable(),
                    connectivityManager.getConnectionType()
                )
            }
        }
        // A registration failure is reported as a tagged exception wrapping the cause, then
        // rethrown. The lazy state then stays uninitialized and the next access tries again.
        try {
            val request: NetworkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            connectivityManager.registerNetworkCallback(request, callback)
        } catch (error: Throwable) {
            FirebaseWrapper.crashlyticsRecordException(
                Exception("AAM-3987").apply {
                    initCause(error)
                }
            )
            throw error
        }
    }

    companion object : SingletonHolder<ConnectionManager, Context>(
        ::ConnectionManager
    ) {
        @JvmStatic
        override fun getInstance(arg: Context): ConnectionManager {
            return super.getInstance(arg)
        }
    }
}

/**
 * Size limit in bytes for the modules-web directory under the app cache dir: 1 * 1024 * 1024 =
 * 1048576.
 */
private const val CACHE_SIZE = 1 * 1024 * 1024L // 1Mb

/**
 * Both timeouts are in milliseconds, matching the TimeUnit passed to the builder.
 */
private const val TIMEOUT_CONNECTION = 15 * 1000L // 15s
private const val TIMEOUT_READ = 15 * 1000L // 15s
