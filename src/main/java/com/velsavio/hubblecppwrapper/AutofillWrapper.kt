/*
 * Exposes the autofill values as static methods, through @JvmStatic, so native code can call them
 * over JNI without an instance. Each synchronous method returns whatever Hubble.autofill returns.
 * The device ID and advertising-tracking lookups return nothing. The caller passes a requestId,
 * and the result comes back later through a native callback carrying that same requestId, so the
 * native side can pair answers with requests.
 */
package com.velsavio.hubblecppwrapper

import com.velsavio.hubbleandroidsdk.Hubble

object AutofillWrapper {

    @JvmStatic
    fun bundleId(): String {
        return Hubble.autofill.bundleId()
    }

    @JvmStatic
    fun clientGameVersion(): String {
        return Hubble.autofill.clientGameVersion()
    }

    @JvmStatic
    fun deviceArchitecture(): String {
        return Hubble.autofill.deviceArchitecture()
    }

    @JvmStatic
    fun deviceDisplayHeight(): Double {
        return Hubble.autofill.deviceDisplayHeight()
    }

    @JvmStatic
    fun deviceDisplayWidth(): Double {
        return Hubble.autofill.deviceDisplayWidth()
    }

    @JvmStatic
    fun deviceLanguage(): String {
        return Hubble.autofill.deviceLanguage()
    }

    @JvmStatic
    fun deviceName(): String {
        return Hubble.autofill.deviceName()
    }

    @JvmStatic
    fun deviceNrCores(): Int {
        return Hubble.autofill.deviceNrCores()
    }

    @JvmStatic
    fun deviceRam(): Int {
       return Hubble.autofill.deviceRam()
    }

    @JvmStatic
    fun osVersion(): String {
        return Hubble.autofill.osVersion()
    }

    @JvmStatic
    fun vendorId(): String {
        return Hubble.autofill.vendorId()
    }

    @JvmStatic
    fun platform(): String {
        return Hubble.autofill.platform()
    }

    @JvmStatic
    fun timezone(): String {
        return Hubble.autofill.timezone()
    }

    @JvmStatic
    fun deviceType(): String {
        return Hubble.autofill.deviceType()
    }

    @JvmStatic
    fun clientModuleVersion(): String {
        return Hubble.autofill.clientModuleVersion()
    }

    @JvmStatic
    fun deviceIdAsync(requestId: Long) {
        // The lambda captures requestId, so overlapping requests each report under their own id.
        Hubble.autofill.deviceIdAsync { processDeviceId(it, requestId) }
    }

    @JvmStatic
    fun advertisingTrackingEnabledAsync(requestId: Long) {
        Hubble.autofill.advertisingTrackingEnabledAsync { processAdvertisingTracking(it, requestId) }
    }

    /**
     * Implemented in native code. It must be registered in the loaded native library before a
     * result arrives, or the call throws UnsatisfiedLinkError.
     */
    private external fun processDeviceId(deviceId: String, requestId: Long)

    private external fun processAdvertisingTracking(enabled: Boolean, requestId: Long)
}
