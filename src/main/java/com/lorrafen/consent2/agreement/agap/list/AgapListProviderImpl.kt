/*
 * Provides the AGAP partner count and list from bundled assets, caching the count in settings per
 * app version code. init either completes agapCountDeferred from that cache or reads a small count
 * asset on an IO coroutine, parsing the full list if that fails. getPartnersCount returns the
 * cached count or suspends on the deferred, and getAgapList parses the CSV and records its size
 * and version.
 */
package com.lorrafen.consent2.agreement.agap.list

import android.content.Context
import com.lorrafen.consent2.coroutines.ConsentScope
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.extensions.getVersionCode
import com.lorrafen.extensions.readAndClose
import java.util.logging.Level
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val FILE_NAME_AGAP_LIST = "agap_vendors.csv"
private const val FILE_NAME_AGAP_VENDORS_COUNT_ASSETS = "embedded_agap_vendors_count"

/**
 * Reads the AGAP partners count asynchronously and gives suspend access to the partner list,
 * caching the count in settings.
 */
internal class AgapListProviderImpl(
    private val context: Context,
    private val settings: AgapListSettings,
    private val mapper: AgapListMapper = AgapListMapperImpl(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : AgapListProvider {

    /**
     * Completed with the AGAP partners count once it is known (0 if it could not be read).
     */
    private val agapCountDeferred = CompletableDeferred<Int>()

    init {
        ConsentLog.d { "AGAP init. List cached: ${isAgapListCached()}" }

        // Completing the deferred synchronously here means getPartnersCount never has to wait when
        // a count for the current version code is already stored.
        if (isAgapListCached()) {
            agapCountDeferred.complete(settings.agapVendorsCount.get())
        } else {
            // Read the embedded file holding only the count, falling back to parsing the full list
            ConsentScope.io.launch {
                val count = runCatching {
                    context.assets
                        .open(FILE_NAME_AGAP_VENDORS_COUNT_ASSETS)
                        .readAndClose()
                        .toInt()
                }.getOrElse { e ->
                    ConsentLog.e(e) { "failed to read embedded AGAP count" }
                    // On success the fallback parse also writes the count and version code to
                    // settings. Any failure yields 0, so a failed read still completes the
                    // deferred.
                    runCatching { getAgapList().size }.getOrDefault(0)
                }

                ConsentLog.d { "AGAP partners count loaded: $count" }
                agapCountDeferred.complete(count)
            }
        }
    }

    private fun isAgapListCached(): Boolean {
        return settings.agapVendorsCount.isSet() &&
                settings.agapListVersionName.get() == context.getVersionCode()
    }

    override suspend fun getPartnersCount(): Int {
        // Reading the count asset does not write settings, so after that path this check stays
        // false and every call goes through the already-completed deferred.
        return if (isAgapListCached()) {
            settings.agapVendorsCount.get()
        } else {
            ConsentLog.d { "AGAP getPartnersCount wait..." }
            withContext(Dispatchers.IO) {
                agapCountDeferred.await()
            }
        }
    }

    override suspend fun getAgapList(): List<AgapPartner> = withContext(ioDispatcher) {
        runCatching {
            ConsentLog.d { "Loading AGAP list from assets" }
            val stream = context.assets.open(FILE_NAME_AGAP_LIST)
            mapper.mapAgapList(stream).also { result ->
                settings.agapVendorsCount.set(result.size)
                // Storing the version code with the count makes isAgapListCached true until the
                // app's version code changes.
                settings.agapListVersionName.set(context.getVersionCode())
                ConsentLog.d { "AGAP partner list was successfully parsed" }
            }
        }.getOrElse { e ->
            ConsentLog.e(e) { "Error parsing AGAP partner list" }
            // The error is rethrown so callers see it; only the init fallback turns it into a
            // count of 0.
            throw e
        }
    }
}
