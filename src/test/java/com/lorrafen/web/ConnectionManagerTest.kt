/*
 * Checks the connection manager against Robolectric's connectivity shadows and a local HTTP
 * server. The first test sets the default network's capabilities, then feeds the manager's
 * registered network callbacks a change of capabilities and a loss, reading availability and
 * connection type after each. The second test sends requests through the manager's shared OkHttp
 * client, with a custom Dns that routes them to the loopback server. That server records the
 * identity headers it receives and answers with an euid header.
 */
package com.lorrafen.web

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.lorrafen.identification.Identification
import com.sun.net.httpserver.HttpServer
import okhttp3.Dns
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ConnectionManagerTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Every network built here has the given transports plus the INTERNET and VALIDATED
     * capabilities.
     */
    private fun capabilities(vararg transports: Int): NetworkCapabilities =
        ShadowNetworkCapabilities.newInstance().also { caps ->
            transports.forEach { shadowOf(caps).addTransportType(it) }
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }

    @Test
    fun networkStateFollowsTheDefaultNetwork() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork!!
        // The capabilities are set before the manager is created, and no callback has run before
        // the first assertions, so its first reading already reports wifi.
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities(NetworkCapabilities.TRANSPORT_WIFI))
        Identification.init(context)
        val manager = ConnectionManager.getInstance(context)

        assertTrue(manager.isNetworkAvailable())
        assertEquals("wifi", manager.connectionType)
        val callbacks = shadowOf(connectivity).networkCallbacks
        // Each callback the manager registered gets the change, as the system would deliver it.
        // Cellular plus VPN is reported as "mobile_vpn".
        callbacks.forEach {
            it.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_VPN))
        }
        assertEquals(true to "mobile_vpn", manager.isNetworkAvailable() to manager.connectionType)
        // After onLost, the manager reports no network and the type "none".
        callbacks.forEach { it.onLost(network) }
        assertEquals(false to "none", manager.isNetworkAvailable() to manager.connectionType)
    }

    @Test
    fun sharedClientSendsIdentityAndKeepsTheEuidFromLorraFenHosts() {
        val identification = Identification.init(context)
        identification.euid = "euid-1"
        val seen = mutableListOf<String?>()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange ->
                seen += exchange.requestHeaders.getFirst("User-Agent")
                seen += exchange.requestHeaders.getFirst("x-easy-euid")
                exchange.responseHeaders.add("x-easy-euid", "euid-${exchange.requestURI.path.drop(1)}")
                exchange.sendResponseHeaders(200, -1)
                exchange.close()
            }
            start()
        }
        // Every host name leads to the server here.
        val client = ConnectionManager.getInstance(context).client.newBuilder()
            .dns(object : Dns { override fun lookup(hostname: String) = listOf(InetAddress.getLoopbackAddress()) }).build()
        try {
            // Requests go in order: the bare loopback address first, then the named host. Each
            // response is closed.
            for (host in listOf("127.0.0.1", "api.lorrafen.com")) {
                client.newCall(Request.Builder().url("http://$host:${server.address.port}/from-$host").build())
                    .execute().close()
            }
        } finally {
            // Stopping in finally frees the port even when a request throws.
            server.stop(0)
        }

        val userAgent = "${context.packageName}/1.0 (Android 15; robolectric)"
        // Both requests carry the same User-Agent, but only the named host gets the euid header.
        // The second request still sends "euid-1", which shows the loopback answer's euid was not
        // kept.
        assertEquals(listOf(userAgent, null, userAgent, "euid-1"), seen)
        // The named host's answer replaced the euid: its path minus the leading slash, prefixed
        // with "euid-".
        assertEquals("euid-from-api.lorrafen.com", identification.euid)
    }
}
