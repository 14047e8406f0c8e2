/*
 * What the ETS tests run on: identification, lifecycle and consent started as Modules.initialize
 * starts them, consent on the back-end stand-in (stubs/server), whose server also takes the
 * tracker's posts (EtsHandler); and the ETS adapter started as the analytics controller starts it.
 */
package com.lorrafen.analytics.ets

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.fragment.app.FragmentActivity
import com.lorrafen.analytics.AnalyticsAdapter
import com.lorrafen.analytics.event.CustomEvent
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.event.EventInfoImpl
import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.ConsentServer
import com.lorrafen.identification.Identification
import com.lorrafen.lifecycle.Lifecycle
import com.lorrafen.lifecycle.activity.ActivityTrackerImpl
import com.lorrafen.lifecycle.app.ApplicationTrackerImpl
import com.lorrafen.lifecycle.fragment.FragmentTrackerImpl
import com.lorrafen.lifecycle.session.SessionTrackerImpl
import java.io.Closeable
import java.io.File
import kotlin.concurrent.thread
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** [region] is the consent server's answer: 0 other (consent not needed), 1 EU. */
internal class EtsHost(region: Int) : Closeable {
    val context = RuntimeEnvironment.getApplication()
    private val server = ConsentServer().apply { answer(region) }

    init {
        System.setProperty("ets.server", System.getProperty("com.lorrafen.consent.host"))
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        Identification.init(context)
        val activityTracker = ActivityTrackerImpl()
        Lifecycle.init(
            Lifecycle.LifecycleDi(
                context, activityTracker, FragmentTrackerImpl(activityTracker),
                ApplicationTrackerImpl(context, activityTracker), SessionTrackerImpl(context, activityTracker)
            )
        )
    }

    val consent = Consent.init(context)
    val adapter = EtsAdapter(context)
    val activity = Robolectric.buildActivity(FragmentActivity::class.java)

    /** The consent flow starts; the analytics controller initialises the adapter on a computation thread. */
    fun start() {
        consent.consentManager.start().blockingAwait()
        thread { adapter.initialize() }.join()
    }

    val isReady: Boolean
        get() = adapter.initState.get() == AnalyticsAdapter.InitState.INIT_SUCCESS

    /** The Adjust id as identification gives it, null while unknown. */
    val adid: String?
        get() = Identification.getInstance().adjustId.test().values().lastOrNull()

    fun send(name: String, immediate: Boolean = false) =
        adapter.onEvent(CustomEvent(Event.Builder(name).build(), EventInfoImpl(setOf("ets"), immediate = immediate)))

    fun answer(status: Int) = File(server.dataDir, "settings.properties").appendText("etsStatus=$status\n")

    /** The posts the server kept: status, path, app id, adid, body. */
    fun posts(): List<List<String>> =
        File(server.dataDir, "ets/requests.log").takeIf { it.exists() }?.readLines()?.map { it.split(" ", limit = 5) }.orEmpty()

    /** Stored events, name to whether it is immediate. */
    fun stored(): List<Pair<String, Boolean>> = db().use { db ->
        db.rawQuery("SELECT name, immediate_event FROM events ORDER BY id", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) to (c.getInt(1) == 1) else null }.toList()
        }
    }

    fun insert(name: String, time: Long) = db().use { db ->
        db.insert("events", null, ContentValues().apply {
            put("time", time); put("name", name); put("payload_text", "{}"); put("immediate_event", 0)
        })
    }

    private fun db() = SQLiteDatabase.openDatabase(context.getDatabasePath("easy_analytics_ets.db").path, null, 0)

    override fun close() = server.close()
}
