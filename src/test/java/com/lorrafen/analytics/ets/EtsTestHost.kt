/*
 * What the ETS tests run on: identification, lifecycle and consent started as Modules.initialize
 * starts them, consent on the back-end stand-in (stubs/server), whose server also takes the
 * tracker's posts (EtsHandler); and the ETS adapter started as the analytics controller starts it.
 */
package com.lorrafen.analytics.ets

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.fragment.app.FragmentActivity
import com.lorrafen.analytics.AnalyticsAdapter
import com.lorrafen.analytics.event.CustomEvent
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.event.EventInfoImpl
import com.lorrafen.consent2.ConsentServer
import com.lorrafen.consent2.startConsent
import com.lorrafen.identification.Identification
import java.io.Closeable
import java.io.File
import kotlin.concurrent.thread
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** [region] is the consent server's answer: 0 other (consent not needed), 1 EU. */
internal class EtsHost(region: Int) : Closeable {
    val context = RuntimeEnvironment.getApplication()
    private val server = ConsentServer().apply { answer(region) }

    init {
        System.setProperty("ets.server", System.getProperty("com.lorrafen.consent.host"))
    }

    val consent = startConsent(context)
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
