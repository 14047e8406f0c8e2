/*
 * Supplies the GDPR vendor list, keeping one copy as a JSON file in the app's files directory and
 * its specification, version, language and vendor count in settings. Callers get the list through
 * getVendorList, which either parses the stored file or first runs tryRefresh to download a newer
 * one through the request manager, falling back to the bundled asset list. The constructor
 * subscribes to locale, server version and region changes so the stored copy is refreshed in the
 * background. RefreshState makes concurrent refreshes share one download, and every store
 * completes the vendor count waiters and emits on vendorListChangedObservable.
 */
package com.lorrafen.consent2.agreement.gdpr.vendorlist

import android.content.Context
import com.lorrafen.config.EasyGson
import com.lorrafen.consent2.agreement.gdpr.GdprConsentSettings
import com.lorrafen.consent2.agreement.gdpr.GdprConsentState
import com.lorrafen.consent2.agreement.gdpr.vendorlist.dto.VendorListDto
import com.lorrafen.consent2.agreement.gdpr.vendorlist.dto.VendorListMapper
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentSettings
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentState
import com.lorrafen.consent2.applies.AppliesProvider
import com.lorrafen.consent2.applies.Region
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.utils.RefreshState
import com.lorrafen.extensions.getSupportedLanguages
import com.lorrafen.extensions.readAndClose
import com.lorrafen.log.BaseLog
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import java.util.logging.Level
import kotlin.concurrent.withLock

internal class VendorListProviderImpl(
    localeChangedObservable: Observable<Unit>,
    private val settings: VendorListSettings,
    private val gdprConsentSettings: GdprConsentSettings,
    private val privacyConsentSettings: EPrivacyConsentSettings,
    private val context: Context,
    private val appliesProvider: AppliesProvider,
    private val requestManager: VendorListRequestManager,
    private val gson: Gson = EasyGson.newInstance(),
    private val mapper: VendorListMapper = VendorListMapper()
) : VendorListProvider {

    /**
     * Shared by tryRefresh and getVendorList: startRefresh lets only one download run at a time,
     * and refreshFinishedCompletable lets other callers wait for it.
     */
    private val refreshState = RefreshState()
    private val vendorListChangedSubject = PublishSubject.create<Unit>()
    private val supportedLanguages get() = context.getSupportedLanguages()

    /** Use cache file lock to sync reading/writing between threads */
    private val cacheFileLock = ReentrantLock()
    private val cacheFile get() = File(context.filesDir, "vendor_list.json")

    /**
     * Completed with the first vendor count known, from the embedded count asset or from the first
     * stored list; later complete calls have no effect, so getVendorsCount never sees a second
     * value.
     */
    private val vendorListCountDeferred = CompletableDeferred<Int>()
    /**
     * Lazy and cached, so the asset list is parsed and stored at most once per instance, and every
     * later subscriber gets the same completion or error replayed.
     */
    private val loadEmbeddedCompletable by lazy { createEmbeddedVendorListLoader() }

    /**
     * Every trigger below leads to the same work: make sure some list is stored, then try a
     * background refresh that does not bypass the region check.
     */
    init {
        // Emits once at subscription if a list was requested for a language string that differs
        // from the current one, e.g. the device language changed while the process was not
        // running; an empty value means nothing was ever requested.
        val localeChangedWhileKilled = Observable.create<Unit> { emitter ->
            val requestedLocale = settings.vendorListRequestedLanguage.get()
            if (requestedLocale.isNotEmpty() && supportedLanguages != requestedLocale) {
                emitter.onNext(Unit)
            }
        }.doOnNext {
            log(Level.FINE) { "[VendorList] locale change when app was killed detected" }
        }

        val localeChanged = localeChangedObservable.doOnNext {
            log(Level.FINE) { "[VendorList] locale changed" }
        }

        // -1 is filtered out, the same value isVendorListCached treats as having no version.
        val serverVersionChanged = appliesProvider.serverGdprVendorListVersionObservable
            .filter { it != -1 }
            .doOnNext { version ->
                log(Level.FINE) { "[VendorList] server version changed, version=$version" }
            }

        // Pairs each region with whether it just switched into EU; the seed uses the current
        // region, so a non-EU region followed by EU gives true, EU followed by EU gives false, and
        // the emitted seed itself is always false.
        val moveToEu = appliesProvider.regionObservable
            .scan(false to appliesProvider.region) { acc, region ->
                val changedToEu = acc.second != Region.EU && region == Region.EU
                changedToEu to region
            }
            .filter { it.first }
            .doOnNext {
                log(Level.FINE) { "[VendorList] move to EU detected" }
            }

        Observable.merge(
            localeChangedWhileKilled,
            localeChanged,
            serverVersionChanged,
            moveToEu
        )
            .flatMapCompletable {
                // Errors become completion per event, so one failed refresh does not end the
                // merged subscription and stop later triggers.
                loadEmbeddedVendorList()
                    .andThen(tryRefresh(false))
                    .onErrorComplete()
            }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * True once a list of specification 3 or above has been stored; a version of -1 means none has
     * been.
     */
    override fun isVendorListCached(): Boolean {
        return vendorListVersion != -1 &&
                vendorListSpecification >= 3
    }

    override val vendorListSpecification: Int
        get() {
            return settings.vendorListSpecification.get()
        }

    override val vendorListVersion: Int
        get() {
            return settings.vendorListVersion.get()
        }

    override val vendorListLanguage: String
        get() {
            return settings.vendorListLanguage.get()
        }

    override val vendorListChangedObservable: Observable<Unit>
        get() = vendorListChangedSubject.hide()

    override fun getVendorList(
        ignoreRegion: Boolean,
        useEmbeddedOnError: Boolean,
        fetchTimeout: Long?,
        forceCachedList: Boolean
    ): Single<VendorListData> {

        // The stored list is used when it is current, or when any usable stored list exists and
        // the caller asked for it; otherwise a refresh runs first.
        return if (isCachedVersionActual() || (isVendorListCached() && forceCachedList)) {
            log(Level.FINE) { "[VendorList] get vendorList, loading cached version" }

            loadCachedVendorList()
        } else {
            log(Level.FINE) { "[VendorList] get vendorList, outdated version detected. Start refresh..." }

            // Waits for this or an already running refresh to end; with a null fetchTimeout it
            // waits without limit. Any error, timeout included, falls back to the embedded list
            // when useEmbeddedOnError is set, otherwise goes on to read whatever is stored.
            val refreshVendorList = tryRefresh(ignoreRegion)
                .andThen(refreshState.refreshFinishedCompletable)
                .conditionalTimeout(fetchTimeout, TimeUnit.MILLISECONDS)
                .onErrorResumeNext {
                    log(Level.CONFIG) { "[VendorList] get vendorList timeout, use embedded=$useEmbeddedOnError" }
                    if (useEmbeddedOnError) loadEmbeddedVendorList() else Completable.complete()
                }

            // Passing useEmbeddedOnError as ignoreVersion lets a fallback list be returned even if
            // it is older than the server version.
            refreshVendorList.andThen(loadCachedVendorList(useEmbeddedOnError))
        }
    }

    /**
     * Returns the stored count at once when a usable list exists; otherwise suspends on the IO
     * dispatcher until the embedded count asset or the first store completes the deferred.
     */
    override suspend fun getVendorsCount(): Int {
        return if (isVendorListCached()) {
            settings.vendorsCount.get()
        } else {
            log(Level.FINE) { "[VendorList] getVendorsCount wait..." }
            withContext(Dispatchers.IO) {
                vendorListCountDeferred.await()
            }
        }
    }

    /**
     * Skipped when a usable list is already stored, so the asset never overwrites a downloaded
     * list.
     */
    private fun loadEmbeddedVendorList(): Completable {
        return if (isVendorListCached()) {
            Completable.complete()
        } else {
            loadEmbeddedCompletable
        }
    }

    private fun createEmbeddedVendorListLoader(): Completable {
        // The count asset is read first and any error there is only logged, so the list itself
        // still loads; a count of zero or less leaves the deferred open.
        return Single.fromCallable {
            try {
                context.assets
                    .open("embedded_vendor_list_count")
                    .readAndClose()
                    .toInt()
                    .also {
                        if (it > 0) {
                            log(Level.FINE) { "[VendorList] vendors count loaded: $it" }

                            vendorListCountDeferred.complete(it)
                        }
                    }
            } catch (e: Throwable) {
                log(Level.SEVERE, e) { "[VendorList] failed to read embedded vendors count" }
            }

            log(Level.FINE) { "[VendorList] Loading stored vendor list from assets" }

            context.assets
                .open("embedded_vendor_list.json")
                .readAndClose()
        }
            .map { data ->
                data.also { json ->
                    storeVendorList(
                        vendorListData = mapper.map("en", parseVendorListJson(json)),
                        vendorListLanguage = "en",
                        json = json
                    )

                    log(Level.CONFIG) { "[VendorList] embedded vendor list is loaded from assets" }
                }
            }
            .subscribeOn(Schedulers.io())
            .doOnError { e -> log(Level.SEVERE, e) { "Error during parsing of embedded vendor list" } }
            .ignoreElement()
            .cache()
    }

    /**
     * Reads the file under the cache lock on the IO scheduler, maps it with the stored language or
     * en when none is stored, checks it against the server, then keeps only consentable vendors,
     * while the stored vendorsCount counts all of them.
     */
    private fun loadCachedVendorList(ignoreVersion: Boolean = false): Single<VendorListData> {
        return Single.fromCallable { getStoredVendorList() }
            .map { json -> parseVendorListJson(json) }
            .map { storedList ->
                val listLanguage = vendorListLanguage.ifEmpty { "en" }

                mapper.map(listLanguage, storedList)
            }
            .subscribeOn(Schedulers.io())
            .map { vendorList ->
                val serverVersion = appliesProvider.serverGdprVendorListVersion
                val serverSpecification = appliesProvider.serverGdprVendorListSpecification

                // Fails only when both the specification and the version are below the server's;
                // with ignoreVersion set the check is skipped.
                if (ignoreVersion.not() &&
                    vendorList.specificationVersion < serverSpecification &&
                    vendorList.version < serverVersion
                ) {
                    log(Level.WARNING) { "[VendorList] error on loadCachedVendorList: incompatible versions" }
                    throw Exception("[VendorList] couldn't load vendor list, loaded version < server")
                }
                vendorList
            }
            .map { data ->
                data.copy(
                    vendors = data.vendors.filter { vendor -> vendor.isConsentable() }
                )
            }
    }

    /**
     * Current means specification 3 or above, a stored version not -1 and not below the server's,
     * and a requested language equal to the current supported languages; e.g. stored 50 against
     * server 51 is not current. Each flag is true when its check passes.
     */
    private fun isCachedVersionActual(): Boolean {
        val isSpecificationOutdated = vendorListSpecification >= 3
        val isVersionOutdated = vendorListVersion >= appliesProvider.serverGdprVendorListVersion &&
                vendorListVersion != -1
        val isLanguageOutdated = supportedLanguages == settings.vendorListRequestedLanguage.get()

        return isVersionOutdated && isSpecificationOutdated && isLanguageOutdated
    }

    private fun parseVendorListJson(json: String): VendorListDto {
        return gson.fromJson(json, VendorListDto::class.java)
    }

    /**
     * Refreshes existing vendor list or loads it for the first time
     */
    private fun tryRefresh(ignoreRegion: Boolean): Completable {
        // Skipped when neither GDPR (outside EU with unknown state) nor ePrivacy (unknown state)
        // needs the list, unless ignoreRegion forces the load.
        val gdprIsNotNeeded = appliesProvider.region != Region.EU &&
                gdprConsentSettings.state.get() == GdprConsentState.UNKNOWN

        val privacyIsNotNeeded = privacyConsentSettings.state.get() == EPrivacyConsentState.UNKNOWN

        return if (gdprIsNotNeeded && privacyIsNotNeeded && ignoreRegion.not()) {
            log(Level.FINE) { "[VendorList] vendor list is not needed, ad prefs won't be shown, skipped" }
            Completable.complete()
        } else if (isCachedVersionActual()) {
            log(Level.FINE) { "[VendorList] vendor list is already updated, skipped" }
            Completable.complete()
        } else if (refreshState.startRefresh().not()) {
            log(Level.FINE) { "[VendorList] Refresh already in progress, skipped" }
            refreshState.refreshFinishedCompletable
        } else {
            log(Level.FINE) { "[VendorList] refresh started" }
            // Captured once so the stored requested language is the one sent to the server, even
            // if the locale changes mid-request.
            val supportedLanguages = supportedLanguages
            requestManager.load(
                acceptLanguage = supportedLanguages,
                vendorListVersion = appliesProvider.serverGdprVendorListVersion
            )
                .map { (language, json) ->
                    val vendorList = mapper.map(language, parseVendorListJson(json))

                    json to vendorList
                }
                .doOnSuccess { (json, vendorList) ->
                    storeVendorList(
                        vendorListData = vendorList,
                        vendorListLanguage = supportedLanguages,
                        json = json
                    )

                    log(Level.FINE) { "[VendorList] Vendor list updated, version=${vendorList.version}" }

                    // Called after storing so waiters on refreshFinishedCompletable read the new
                    // file; the error path calls it too so waiters are released.
                    refreshState.onRefreshFinished()
                }.doOnError { e ->
                    log(Level.WARNING) { "[VendorList] Error on vendor list refresh: ${e.message}" }

                    refreshState.onRefreshFinished()
                }
                .doOnDispose { refreshState.onRefreshFinished() }
                .ignoreElement()
        }
    }

    /**
     * Uses the same lock as storeVendorList so a read never overlaps a write of the file.
     */
    private fun getStoredVendorList(): String {
        return cacheFileLock.withLock {
            cacheFile.readText()
        }
    }

    /**
     * Saves [vendorListData] inside this [VendorListProvider]
     * and stores [json] string into the file
     */
    private fun storeVendorList(
        vendorListData: VendorListData,
        vendorListLanguage: String,
        json: String
    ) {
        // Settings and file change under one lock so the stored version and language match the
        // file contents.
        cacheFileLock.withLock {
            settings.vendorListSpecification.set(vendorListData.specificationVersion)
            settings.vendorListVersion.set(vendorListData.version)
            settings.vendorListLanguage.set(vendorListData.language)
            settings.vendorListRequestedLanguage.set(vendorListLanguage)
            settings.vendorsCount.set(vendorListData.vendors.size)

            cacheFile.writeText(json)
        }

        // Done outside the lock; only the first completion of the deferred takes effect.
        vendorListCountDeferred.complete(vendorListData.vendors.size)
        vendorListChangedSubject.onNext(Unit)
    }

    /**
     * A null delay leaves the Completable unbounded; otherwise it fails with a TimeoutException
     * once the delay passes.
     */
    private fun Completable.conditionalTimeout(delay: Long?, timeUnit: TimeUnit): Completable {
        return if (delay != null) {
            this.timeout(delay, timeUnit)
        } else {
            this
        }
    }

    /** Writes [message] to the consent log when logging is enabled */
    private inline fun log(level: Level, throwable: Throwable? = null, message: () -> String) {
        // Inline with a lambda so the message string is built only when ConsentLog is enabled.
        val consentLog: BaseLog = ConsentLog
        if (consentLog.isEnabled) {
            if (throwable != null) {
                consentLog.logger.log(level, message(), throwable)
            } else {
                consentLog.logger.log(level, message())
            }
        }
    }
}
