/*
 * What the consent tests run on: the consent back-end stand-in (stubs/server), compiled once into
 * target/stub-server and started on a copy of its data directory, with the consent host pointed
 * at it; and the consent module started after identification and lifecycle, as
 * Modules.initialize starts them.
 */
package com.lorrafen.consent2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.lorrafen.identification.Identification
import com.lorrafen.lifecycle.Lifecycle
import com.lorrafen.lifecycle.LifecycleApi
import com.lorrafen.lifecycle.activity.ActivityTrackerImpl
import com.lorrafen.lifecycle.app.ApplicationTrackerImpl
import com.lorrafen.lifecycle.fragment.FragmentTrackerImpl
import com.lorrafen.lifecycle.session.SessionTrackerImpl
import com.lorrafen.utils.ModuleHolder
import com.lorrafen.web.ConnectionManager
import java.io.Closeable
import java.io.File
import java.lang.reflect.Constructor
import java.nio.file.Files
import javax.tools.ToolProvider
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The stand-in answers from data/settings.properties, re-read on every request. */
internal class ConsentServer : Closeable {
    val dataDir: File = Files.createTempDirectory("consent-server").toFile()
    private val process: Process
    private val port: String

    init {
        File("stubs/server/data").copyRecursively(dataDir, overwrite = true)
        val classes = File("target/stub-server")
        // Compiled again when a source is newer than the server's class (e.g. a handler added).
        val sources = File("stubs/server/src").walk().filter { it.extension == "java" }.toList()
        if (sources.any { it.lastModified() > File(classes, "stubs/consent/ConsentServer.class").lastModified() }) {
            check(ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.path, *sources.map { it.path }.toTypedArray()) == 0)
        }
        val java = File(System.getProperty("java.home"), "bin/java").path
        process = ProcessBuilder(java, "-cp", classes.path, "stubs.consent.ConsentServer", dataDir.path)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        port = process.inputStream.bufferedReader().readLine().substringAfter("port=")
        up()
    }

    fun up() = System.setProperty(HOST_PROPERTY, "http://localhost:$port")

    /** Points the consent host at a closed port. */
    fun down() = System.setProperty(HOST_PROPERTY, "http://localhost:1")

    fun answer(region: Int, delayMs: Long = 0, gdprForce: Boolean = false) =
        File(dataDir, "settings.properties").writeText("region=$region\ndelayMs=$delayMs\ngdprForce=$gdprForce\n")

    fun synced(appId: String): String? = File(dataDir, "sync/$appId.json").takeIf { it.exists() }?.readText()

    override fun close() = process.destroy()

    private companion object {
        const val HOST_PROPERTY = "com.lorrafen.consent.host"
    }
}

/**
 * Runs the main looper until [done] holds; the consent code works on Rx and coroutine threads. The
 * default limit leaves room for identification's first retry of the ad id (5 s), which a sync
 * waits for.
 */
internal fun await(limitMs: Long = 45_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + limitMs
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Robolectric keeps statics between the tests of a class: the module holders start empty. */
internal fun <T, A> ModuleHolder<T, A>.reset(constructor: Constructor<*>) {
    constructor.isAccessible = true
    ModuleHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(this, null)
    ModuleHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
        .set(this, { arg: A -> @Suppress("UNCHECKED_CAST") (constructor.newInstance(arg) as T) })
}

/** A validated Wi-Fi network, so the connection manager reports the network as available. */
internal fun validatedWifi(context: Context) {
    val connectivity = context.getSystemService(ConnectivityManager::class.java)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    })
}

/** The lifecycle module as Modules.initialize builds it. */
internal fun startLifecycle(context: Context): LifecycleApi {
    Lifecycle.reset(Lifecycle::class.java.getDeclaredConstructor(Lifecycle.LifecycleDi::class.java))
    val activityTracker = ActivityTrackerImpl()
    return Lifecycle.init(
        Lifecycle.LifecycleDi(
            context, activityTracker, FragmentTrackerImpl(activityTracker),
            ApplicationTrackerImpl(context, activityTracker), SessionTrackerImpl(context, activityTracker)
        )
    )
}

/** The consent module as Modules.initialize starts it, after identification and lifecycle. */
internal fun startConsent(context: Context): Consent {
    validatedWifi(context)
    Identification.reset(Identification::class.java.getDeclaredConstructor(Context::class.java))
    ConnectionManager.reset(ConnectionManager::class.java.getDeclaredConstructor(Context::class.java))
    Consent.reset(Consent::class.java.getDeclaredConstructor(Context::class.java))
    Identification.init(context)
    startLifecycle(context)
    return Consent.init(context)
}

/** The Single's value, failing instead of hanging when none comes. */
internal fun <T : Any> io.reactivex.Single<T>.get(): T = timeout(10, java.util.concurrent.TimeUnit.SECONDS).blockingGet()
