/*
 * What the Hubble tests run on: the engine's side of the JNI bridge, played by shadows of
 * HubbleWrapper and AutofillWrapper that record each native callback, and the back-end stand-in
 * (stubs/server) with Hubble's hosts pointed at it.
 */
package com.velsavio.hubblecppwrapper

import android.app.Application
import com.lorrafen.consent2.ConsentServer
import com.lorrafen.consent2.await
import com.velsavio.hubbleandroidsdk.Hubble
import java.io.Closeable
import java.io.File
import java.util.Collections
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The native callbacks, each as "name arg arg …", in the order they came. */
val nativeCalls: MutableList<String> = Collections.synchronizedList(mutableListOf())

private fun record(vararg call: Any) {
    nativeCalls += call.joinToString(" ")
}

@Implements(HubbleWrapper::class)
class ShadowHubbleWrapper {
    @Implementation fun processRawResponse(id: Long, response: String, statusCode: Int) = record("processRawResponse", id, response, statusCode)
    @Implementation fun processErrorResponse(id: Long, reason: Int) = record("processErrorResponse", id, reason)
    @Implementation fun processContentErrorResponse(id: Long, reason: Int) = record("processContentErrorResponse", id, reason)
    @Implementation fun processContent(requestType: Int, id: Long) = record("processContent", requestType, id)
    @Implementation fun processABTest(id: Long, key: String, value: String) = record("processABTest", id, key, value)
    @Implementation fun processUnknownContent(id: Long, name: String, value: String, type: String) = record("processUnknownContent", id, name, value, type)
    @Implementation fun processServerContent(id: Long) = record("processServerContent", id)
    @Implementation fun reportSessionEvent(seconds: Long) = record("reportSessionEvent", seconds)
    @Implementation fun reportInitEvent() = record("reportInitEvent")
    @Implementation fun reportClientInitEvent() = record("reportClientInitEvent")
    @Implementation fun onSessionChanged(old: String, new: String) = record("onSessionChanged", old, new)
    @Implementation fun reportMatchEvent(matchId: String, seconds: Long, exactSeconds: Double) = record("reportMatchEvent", matchId, seconds, exactSeconds)
    @Implementation fun onLog(level: Int, message: String) = record("onLog", level, message)
}

@Implements(AutofillWrapper::class)
class ShadowAutofillWrapper {
    @Implementation fun processDeviceId(deviceId: String, requestId: Long) = record("processDeviceId", deviceId, requestId)
    @Implementation fun processAdvertisingTracking(enabled: Boolean, requestId: Long) = record("processAdvertisingTracking", enabled, requestId)
}

/** The native callbacks that start with [prefix]. */
fun calls(prefix: String) = nativeCalls.toList().filter { it.startsWith(prefix) }

internal class HubbleHost : Closeable {
    val context: Application = RuntimeEnvironment.getApplication()
    val server = ConsentServer()

    init {
        nativeCalls.clear()
        System.setProperty("hubble.server", System.getProperty("com.lorrafen.consent.host") + "/hubble")
    }

    /** Hubble set up by the engine, standard (Hubble makes the session ids) or advanced. */
    fun setup(standard: Boolean = true) = if (standard) {
        HubbleWrapper.setupStandard(context, "api-key", "hmac-key", "prod", "velsavio", 20, "")
    } else {
        HubbleWrapper.setupAdvanced(context, "api-key", "hmac-key", "prod", "velsavio", 20, "")
    }

    /** A line of the stand-in's settings, e.g. "hubbleStatus=500". */
    fun setting(line: String) = File(server.dataDir, "settings.properties").appendText("\n$line\n")

    /** The content the stand-in holds for [schema], a JSON array. */
    fun content(schema: String, json: String) =
        File(server.dataDir, "hubble/content/$schema.json").apply { parentFile.mkdirs() }.writeText(json)

    /** The bodies that reached the stand-in's [service] (events, content, metrics). */
    fun requests(service: String): List<String> = File(server.dataDir, "hubble/requests.log")
        .takeIf { it.exists() }?.readLines().orEmpty().filter { it.startsWith("$service ") }.map { it.substringAfter(' ') }

    fun awaitCall(call: String) = await(20_000) { call in nativeCalls }

    /** The next test starts on a fresh Hubble, as a new process would. */
    override fun close() {
        Hubble.reset()
        Hubble.setLogCallback(null)
        server.close()
    }
}
