/*
 * Exposes the identification API to Unity as static methods on a singleton, each forwarding one
 * getter or setter, while the Rx-backed ids are turned into plain strings by blocking.
 */
package com.lorrafen.identification.unity

import com.lorrafen.identification.Identification
import com.lorrafen.identification.IdentificationApi
import com.lorrafen.unity.UnityCallable

@UnityCallable
object IdentificationPlugin {

    /**
     * Fetched once, when the object is first accessed, and shared by every later call.
     */
    private val identification: IdentificationApi = Identification.getInstance()

    @UnityCallable
    @JvmStatic
    fun GetEuid(): String? = identification.euid

    @UnityCallable
    @JvmStatic
    fun SetEuid(euid: String) {
        identification.euid = euid
    }

    @UnityCallable
    @JvmStatic
    fun GetEasyAppId(): String? = identification.easyAppId

    // Blocks the calling thread until the first installation id is emitted
    @UnityCallable
    @JvmStatic
    fun GetInstallationId(): String = identification.firebaseInstanceId.blockingFirst()

    // Blocks the calling thread until the advertising id is resolved
    @UnityCallable
    @JvmStatic
    fun GetAdvertisingId(): String = identification.googleAdId.blockingGet()
}
