/*
 * Reads network availability and a short connection-type label from Android's connectivity APIs.
 * From API 30 it uses NetworkCapabilities, and below that the older NetworkInfo. ConnectionManager
 * uses these helpers for its initial snapshot and for both callback paths.
 */
package com.lorrafen.web

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
import android.net.NetworkCapabilities.TRANSPORT_BLUETOOTH
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_ETHERNET
import android.net.NetworkCapabilities.TRANSPORT_LOWPAN
import android.net.NetworkCapabilities.TRANSPORT_VPN
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.net.NetworkCapabilities.TRANSPORT_WIFI_AWARE
import android.os.Build

import androidx.annotation.RequiresApi

import com.lorrafen.web.rx.ConnectionInfo

// SDK level from which the NetworkCapabilities-based implementation is used
const val DEFAULT_IMPL_VERSION = 30

internal fun ConnectivityManager.isNetworkAvailable(): Boolean {
    return if (Build.VERSION.SDK_INT >= DEFAULT_IMPL_VERSION) {
        // A missing active network gives null capabilities, which counts as unavailable.
        getNetworkCapabilities(activeNetwork)?.isNetworkAvailable() == true
    } else {
        activeNetworkInfo?.isConnected == true
    }
}

internal fun ConnectivityManager.getConnectionType(): String =
    if (Build.VERSION.SDK_INT >= DEFAULT_IMPL_VERSION) {
        getNetworkCapabilities(activeNetwork).getConnectionType()
    } else {
        // Below API 30 the label is the platform's NetworkInfo type name rather than the labels
        // defined below, so values differ by API level.
        activeNetworkInfo?.typeName ?: CONNECTION_TYPE_NONE
    }

@RequiresApi(Build.VERSION_CODES.R)
internal fun NetworkCapabilities?.getConnectionInfo(): ConnectionInfo {
    return if (this != null) {
        ConnectionInfo(isNetworkAvailable(), getConnectionType())
    } else {
        ConnectionInfo(false, CONNECTION_TYPE_NONE)
    }
}

@RequiresApi(Build.VERSION_CODES.R)
internal fun NetworkCapabilities.isNetworkAvailable(): Boolean {
    // Both capabilities are required, so a network that claims internet but has not passed the
    // system's connectivity validation is reported as unavailable.
    return hasCapability(NET_CAPABILITY_INTERNET) && hasCapability(NET_CAPABILITY_VALIDATED)
}

@RequiresApi(Build.VERSION_CODES.R)
internal fun NetworkCapabilities?.getConnectionType(): String {
    // Checks run in priority order, so a network with both Wi-Fi and cellular transports is
    // labelled wifi.
    val type: String? = when {
        this?.hasTransport(TRANSPORT_WIFI) == true -> CONNECTION_TYPE_WIFI
        this?.hasTransport(TRANSPORT_CELLULAR) == true -> CONNECTION_TYPE_CELLULAR
        this?.hasTransport(TRANSPORT_ETHERNET) == true -> CONNECTION_TYPE_ETHERNET
        this?.hasTransport(TRANSPORT_BLUETOOTH) == true -> CONNECTION_TYPE_BLUETOOTH
        // A VPN with no Wi-Fi, cellular, ethernet or Bluetooth transport lands here, as do Wi-Fi
        // Aware and LoWPAN.
        this?.hasTransport(TRANSPORT_VPN) == true
                || this?.hasTransport(TRANSPORT_WIFI_AWARE) == true
                || this?.hasTransport(TRANSPORT_LOWPAN) == true -> CONNECTION_TYPE_OTHER
        else -> null
    }
    return when {
        // Null capabilities reach this point with a null type and map to none.
        type == null -> CONNECTION_TYPE_NONE
        // A VPN keeps its underlying label plus the postfix. For example, cellular with VPN gives
        // mobile_vpn, and a VPN-only network gives other_vpn.
        this?.hasTransport(TRANSPORT_VPN) == true -> type + CONNECTION_TYPE_VPN_POSTFIX
        else -> type
    }
}

private const val CONNECTION_TYPE_WIFI = "wifi"
private const val CONNECTION_TYPE_CELLULAR = "mobile"
private const val CONNECTION_TYPE_ETHERNET = "ethernet"
private const val CONNECTION_TYPE_BLUETOOTH = "bluetooth"
private const val CONNECTION_TYPE_OTHER = "other"
private const val CONNECTION_TYPE_NONE = "none"

private const val CONNECTION_TYPE_VPN_POSTFIX = "_vpn"
