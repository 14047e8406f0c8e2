/*
 * Loads a table of per-event info from CSV and answers lookups against it. At construction it
 * reads the stored config, clearing it first if the app version changed, or falls back to the
 * bundled asset. It parses that on an IO thread, then completes initCompletable on the main
 * thread. Each time the session state flow emits 101, it waits for the network, requests a fresh
 * CSV for the easyAppId, and on a successful parse saves it and swaps it in. Lookups read
 * whichever config is current, and that config is empty until the first parse succeeds.
 */
package com.lorrafen.analytics.csv

import android.content.Context
import com.lorrafen.analytics.event.EventInfo
import com.lorrafen.analytics.log.AnalyticsLog
import com.lorrafen.extensions.getDebug
import com.lorrafen.extensions.getVersionName
import com.lorrafen.extensions.readAndClose
import com.lorrafen.identification.IdentificationApi
import com.lorrafen.lifecycle.session.SessionState
import com.lorrafen.lifecycle.session.SessionTracker
import com.lorrafen.web.ConnectionManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.CompletableSubject
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.util.logging.Level
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asObservable
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVParser

internal class AnalyticsEventInfoHelperImpl(
    private val context: Context,
    sessionTracker: SessionTracker,
    private val identificationApi: IdentificationApi,
    private val settings: EventInfoSettings,
    connectionManager: ConnectionManager,
    private val eventsFilename: String = FILE_PATH
) : AnalyticsEventInfoHelper {

    /**
     * Completes after the startup load even when the CSV fails to parse in a non-debug build,
     * because applyConfig only logs the failure there. It errors if the asset cannot be read, or
     * if a debug build rethrows a parse failure.
     */
    override val initCompletable: CompletableSubject = CompletableSubject.create()

    /**
     * Starts empty, so getFor returns null and existsFor returns false until a parse succeeds.
     * applyConfig replaces it as a whole and never edits it in place.
     */
    private var eventInfoConfig = EventInfoConfig.empty()

    private val eventInfoRequestManager = EventInfoRequestManager(
        context = context,
        connectionManager = connectionManager,
        appVersion = context.getVersionName(),
        settings = settings
    )

    init {
        fun configSingle(): Single<String> {
            return Single.fromCallable {
                // Drops a config saved under another app version. For example, if the stored
                // version differs from the current one, the bundled asset is used until a new
                // request succeeds and is saved.
                if (settings.eventInfoConfigAppVersion != context.getVersionName()) {
                    if (AnalyticsLog.isEnabled) {
                        AnalyticsLog.logger.log(Level.FINE, "[EventInfoConfig] app version changed, clear stored config")
                    }
                    settings.eventInfoConfig = ""
                    settings.eventInfoConfigAppVersion = context.getVersionName()
                }

                val storedConfig = settings.eventInfoConfig

                when {
                    storedConfig.isNotEmpty() -> {
                        if (AnalyticsLog.isEnabled) {
                            AnalyticsLog.logger.log(Level.FINE, "[EventInfoConfig] Stored config found")
                        }
                        storedConfig
                    }
                    else -> {
                        if (AnalyticsLog.isEnabled) {
                            AnalyticsLog.logger.log(
                                Level.FINE,
                                "[EventInfoConfig] Stored config not found, using default config from assets"
                            )
                        }
                        context.assets.open(eventsFilename).readAndClose()
                    }
                }
            }
        }

        // Passes shouldSaveConfig as false because the string already came from settings or from
        // the asset, so there is nothing new to persist.
        configSingle()
            .doOnSuccess { applyConfig(it, shouldSaveConfig = false) }
            .subscribeOn(Schedulers.io())
            .ignoreElement()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { this.initCompletable.onComplete() }
            .doOnError { this.initCompletable.onError(it) }
            .subscribe()

        sessionTracker.asSessionStateFlow()
            .filter { it == SessionState.STARTED }
            .map {
                if (AnalyticsLog.isEnabled) {
                    AnalyticsLog.logger.log(Level.FINE, "[EventInfoConfig] Session started")
                }
                // Suspends until the availability flow reports true. The Boolean it yields is
                // discarded by the next map, which reads easyAppId instead.
                connectionManager.isNetworkAvailableFlow().filter { isAvailable -> isAvailable }.first()
            }
            .map { identificationApi.easyAppId }
            .asObservable()
            .flatMapCompletable { easyAppId ->
                if (AnalyticsLog.isEnabled) {
                    AnalyticsLog.logger.log(Level.FINE, "[EventInfoConfig] All conditions met: starting config request")
                }

                // A failed request is logged and then turned into completion by onErrorComplete.
                // This keeps the outer subscription alive, so later session starts still trigger
                // requests.
                eventInfoRequestManager.makeRequest(easyAppId)
                    .subscribeOn(Schedulers.io())
                    .doOnSuccess {
                        if (AnalyticsLog.isEnabled) {
                            AnalyticsLog.logger.log(Level.INFO, "[EventInfoConfig] Config updated")
                        }
                        applyConfig(it, shouldSaveConfig = true)
                    }
                    .doOnError {
                        if (AnalyticsLog.isEnabled) {
                            AnalyticsLog.logger.log(Level.INFO, "[EventInfoConfig] Config wasn't updated: ${it.message}")
                        }
                    }
                    .ignoreElement()
                    .onErrorComplete()
            }
            .subscribe()
    }

    private fun applyConfig(configString: String, shouldSaveConfig: Boolean) {
        // Trims before both parsing and saving, so the stored string is exactly the one that
        // parsed.
        val config = configString.trim()

        // On failure the previous eventInfoConfig stays in place and nothing is saved. In debug
        // builds the exception is rethrown out of the surrounding doOnSuccess.
        runCatching { parseCSV(config) }
            .onSuccess {
                if (shouldSaveConfig) {
                    settings.eventInfoConfig = config
                }
                eventInfoConfig = it
            }
            .onFailure {
                if (AnalyticsLog.isEnabled) {
                    AnalyticsLog.logger.log(Level.WARNING, "[EventInfoConfig] cannot parse csv: $it")
                }
                if (context.getDebug()) throw it
            }
    }

    private fun parseCSV(config: String): EventInfoConfig {
        val eventInfoMap = mutableMapOf<String, EventInfo>()

        // setHeader() with no names takes the column names from the first row, and
        // setSkipHeaderRecord keeps that row out of the records.
        val format: CSVFormat = CSVFormat.EXCEL.builder()
            .setDelimiter(',')
            .setHeader()
            .setSkipHeaderRecord(true)
            .build()

        val parser: CSVParser = format.parse(InputStreamReader(ByteArrayInputStream(config.toByteArray(Charsets.UTF_8))))
        for (record in parser) {
            // Looking up a column name missing from the header makes commons-csv throw, which
            // fails the whole parse rather than just this row.
            val eventName = record.get(AnalyticsEventHeaders.EVENT_NAME.columnName)
            val eventInfo = AnalyticsEventInfoMapper.map(record)

            // Bad rows are skipped one at a time. If two rows share an event name, the later row
            // overwrites the earlier one in the map.
            if (eventName.isNullOrEmpty() || eventInfo == null) {
                if (AnalyticsLog.isEnabled) {
                    AnalyticsLog.logger.log(Level.WARNING, "[EventInfoConfig] Invalid csv record: $record")
                }
                continue
            }

            eventInfoMap[eventName] = eventInfo
        }

        return EventInfoConfigImpl(eventInfoMap)
    }

    override fun getFor(eventName: String): EventInfo? {
        return eventInfoConfig.eventInfoMap[eventName]
    }

    override fun existsFor(eventName: String): Boolean {
        return eventInfoConfig.eventInfoMap.containsKey(eventName)
    }

    /**
     * Returns the names whose info passes the predicate. For example, with a→x and b→y and a
     * predicate true only for y, the result is {b}.
     */
    override fun getEventNames(filter: (EventInfo) -> Boolean): Set<String> {
        return eventInfoConfig.eventInfoMap.filterValues(filter).keys
    }

    companion object {
        private const val FILE_PATH = "sdk/analytics_events.csv"
    }
}
