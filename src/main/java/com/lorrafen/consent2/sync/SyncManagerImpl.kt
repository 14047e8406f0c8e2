/*
 * Keeps a remote server in step with the user's consent choices by building one snapshot of every
 * consent state and sending it when something relevant changes. The constructor merges three
 * trigger streams (consent flow progress, session start while a retry is pending, and any consent,
 * region or LAT change) into one debounced pipeline. Each burst of triggers calls createSyncDto,
 * which returns null until the data is complete. The shouldSync flag in settings links the
 * pipeline and the triggers: it is cleared before each send and set again on failure or on a
 * forced post, so an unchanged snapshot can still be resent.
 */
package com.lorrafen.consent2.sync

import com.lorrafen.consent2.ConsentManager
import com.lorrafen.consent2.agreement.agap.AgapConsentManager
import com.lorrafen.consent2.agreement.agap.AgapConsentState
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentManager
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentState
import com.lorrafen.consent2.agreement.easy.EasyConsentManager
import com.lorrafen.consent2.agreement.easy.EasyConsentState
import com.lorrafen.consent2.agreement.gdpr.GdprConsentManager
import com.lorrafen.consent2.agreement.gdpr.GdprConsentSettings
import com.lorrafen.consent2.agreement.gdpr.GdprConsentState
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListStateInfo
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.agreement.gdpr.analyticslist.toIntConsent
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListStateInfo
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListStateInfo
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentManager
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentState
import com.lorrafen.consent2.applies.AppliesProvider
import com.lorrafen.consent2.applies.Region
import com.lorrafen.consent2.lat.LatProvider
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.sync.analytics.SyncManagerLogger
import com.lorrafen.consent2.sync.dto.SyncRequestDto
import com.lorrafen.consent2.utils.EasyBitSetSelectionSerializer
import com.lorrafen.identification.IdentificationApi
import com.lorrafen.lifecycle.session.SessionState
import com.lorrafen.lifecycle.session.SessionTracker
import com.lorrafen.rx.filterIsSome
import com.lorrafen.rx.toOption
import com.lorrafen.web.utils.DeviceInfo

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.logging.Level

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.rx2.asObservable

internal class SyncManagerImpl(
    private val settings: SyncSettings,
    private val gdprConsentSettings: GdprConsentSettings,
    private val latProvider: LatProvider,
    private val appliesProvider: AppliesProvider,
    private val consentManager: ConsentManager,
    private val sessionTracker: SessionTracker,
    identification: IdentificationApi,
    private val deviceInfo: DeviceInfo,
    private val requestManager: SyncRequestManager,
    private val logger: SyncManagerLogger,
) : SyncManager {

    /**
     * These getters read through consentManager on every access instead of caching the managers,
     * so each use sees whatever instance consentManager returns at that moment.
     */
    private val easyManager: EasyConsentManager
        get() = consentManager.easyManager
    private val gdprManager: GdprConsentManager
        get() = consentManager.gdprManager
    private val ccpaManager: CcpaConsentManager
        get() = consentManager.ccpaManager
    private val privacyManager: EPrivacyConsentManager
        get() = consentManager.privacyManager
    private val agapManager: AgapConsentManager
        get() = consentManager.agapManager

    init {
        // The one-second debounce turns a burst of triggers into a single snapshot built from the
        // latest state. distinctUntilChanged drops a snapshot equal to the previous one unless
        // shouldSync is set, and filterIsSome drops null (incomplete) snapshots. For example, if
        // snapshot A is sent and the flag cleared, a later trigger producing A again is dropped.
        // If the flag was set again by a failure or forced post, that same A passes and is sent.
        Observable.merge(
            getInitialCheckPassedObservable(),
            getShouldSyncOnSessionStartObservable(),
            getConsentChangedObservable()
        )
            .debounce(1000, TimeUnit.MILLISECONDS)
            .map { createSyncDto().toOption() }
            .distinctUntilChanged { old, new -> old == new && !settings.shouldSync.get() }
            .filterIsSome()
            .flatMapMaybe { requestDto ->
                logInfo("send sync request")
                // The flag is cleared before the request starts, so a session start during the
                // request is not treated as a pending retry. The error handler below restores the
                // flag if the send fails.
                settings.shouldSync.set(false)

                // Waits for the first instance id and the ad id, and reads easyAppId when both
                // arrive. An error from either source fails the whole chain and reaches doOnError,
                // like a failed request.
                Single.zip(
                    identification.firebaseInstanceId.firstOrError(),
                    identification.googleAdId,
                    BiFunction { firebaseInstanceId: String, googleAdId: String ->
                        Triple(firebaseInstanceId, googleAdId, identification.easyAppId)
                    }
                )
                    .flatMap { (firebaseInstanceId, googleAdId, easyAppId) ->
                        requestManager.sendSyncRequest(
                            instanceId = firebaseInstanceId,
                            adid = googleAdId,
                            easyAppId = easyAppId,
                            dto = requestDto.value,
                            sessionNum = sessionTracker.session.id,
                            gppSid = gdprConsentSettings.iabGppSID
                        )
                    }
                    .toMaybe()
                    .doOnSuccess { response ->
                        logInfo("sync request success, response=$response")
                        // The analytics list state is logged only after a successful send. The
                        // response is then handed to the GDPR manager, where consent-string errors
                        // are reported to the logger rather than failing this chain.
                        logger.logSyncRequestSent(privacyManager.analyticsListStateInfo)
                        gdprManager.processConsentStrings(response) { error ->
                            logger.logGppError(error.message ?: "unknown error")
                        }
                    }
                    .doOnError {
                        logInfo("sync request failed: ${it.message}")
                        // Setting the flag lets the next session start, or the next identical
                        // snapshot, trigger a retry. onErrorComplete turns the failure into an
                        // empty Maybe, so flatMapMaybe and the constructor's subscription keep
                        // running after errors.
                        settings.shouldSync.set(true)
                    }
                    .onErrorComplete()
            }
            .subscribe()
    }

    /**
     * Both log helpers write only when ConsentLog is enabled and prefix every message with the
     * same tag; they differ only in level.
     */
    private fun logInfo(message: String) {
        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(Level.INFO, "[Sync] $message")
        }
    }

    private fun logCfg(message: String) {
        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(Level.CONFIG, "[Sync] $message")
        }
    }

    /**
     * skip(1) ignores the value current at subscription, so only later consent flow emissions
     * count. Because skip comes before distinctUntilChanged, the first value after the skipped one
     * passes even if it equals the skipped value.
     */
    private fun getInitialCheckPassedObservable(): Observable<Unit> {
        return consentManager.consentFlowObservable
            .skip(1)
            .distinctUntilChanged()
            .doOnNext {
                logCfg("initial check passed detected")
            }
            .map { Unit }
    }

    /**
     * Converts the session state flow into an Observable. It emits only when a session-started
     * state arrives while shouldSync is set, so session starts cause a sync only after a failed
     * send or a forced post.
     */
    private fun getShouldSyncOnSessionStartObservable(): Observable<Unit> {
        return sessionTracker
            .asSessionStateFlow()
            .filter { state ->
                val isSessionStarted = state == SessionState.STARTED
                val shouldSync = isSessionStarted && settings.shouldSync.get()
                shouldSync
            }
            .onEach { logCfg("sync on session started required detected") }
            .map { Unit }
            .asObservable()
    }

    /**
     * The initial LAT value is skipped. A change counts only while privacyManager.applies is
     * false; values arriving while it applies are dropped before deduplication.
     */
    private fun getLatChangedObservable(): Observable<Unit> {
        return latProvider
            .isLatEnabledObservable()
            .skip(1)
            .filter { !privacyManager.applies }
            .distinctUntilChanged()
            .doOnNext { logCfg("lat change detected, lat=$it") }
            .map { Unit }
    }

    private fun getRegionChangedObservable(): Observable<Unit> {
        return appliesProvider.regionObservable
            .skip(1)
            .distinctUntilChanged()
            .doOnNext { logCfg("region change detected, region=$it") }
            .map { Unit }
    }

    /**
     * startWith(Unit) reads the current state once at subscription to give distinctUntilChanged a
     * baseline, and skip(1) then drops that baseline. Only a real change of the mapped value
     * emits. For example, with state A at start and notifications A, A, B, only B passes. The
     * other consent observers below use the same pattern.
     */
    private fun getEasyConsentChangedObservable(): Observable<Unit> {
        return easyManager.stateChangedObservable
            .startWith(Unit)
            .map { easyManager.state }
            .distinctUntilChanged()
            .skip(1)
            .doOnNext { logCfg("easy consent change detected, state=$it") }
            .map { Unit }
    }

    /**
     * The state is paired with consentStateInfo, so a change in either counts. It emits only for a
     * known state whose vendor list and ads partner list info are both present, which
     * createSyncDto also requires before it can include GDPR data.
     */
    private fun getGdprConsentChangedObservable(): Observable<Unit> {
        return gdprManager.stateChangedObservable
            .startWith(Unit)
            .map { gdprManager.state to gdprManager.consentStateInfo }
            .distinctUntilChanged()
            .skip(1)
            .filter { (state, stateInfo) ->
                val isValidGdprConsent = state != GdprConsentState.UNKNOWN &&
                        stateInfo.vendorListStateInfo != null &&
                        stateInfo.adsPartnerListStateInfo != null

                isValidGdprConsent
            }
            .doOnNext { (state, _) ->
                logCfg("gdpr consent change detected, state=$state")
            }
            .map { Unit }
    }

    /**
     * A change counts only when the resulting CCPA state is known; a move back to UNKNOWN triggers
     * nothing.
     */
    private fun getCcpaConsentChangedObservable(): Observable<Unit> {
        return ccpaManager.stateChangedObservable
            .startWith(Unit)
            .map { ccpaManager.state }
            .distinctUntilChanged()
            .skip(1)
            .filter { state -> state != CcpaConsentState.UNKNOWN }
            .doOnNext { state ->
                logCfg("ccpa consent change detected, state=$state")
            }
            .map { Unit }
    }

    /**
     * Pairing the state with analyticsListStateInfo means a change to the analytics list alone
     * also triggers a sync, as long as the ePrivacy state is known.
     */
    private fun getAnalyticsConsentChangedObservable(): Observable<Unit> {
        return privacyManager.stateChangedObservable
            .startWith(Unit)
            .map { privacyManager.state to privacyManager.analyticsListStateInfo }
            .distinctUntilChanged()
            .skip(1)
            .filter { (state, _) -> state != EPrivacyConsentState.UNKNOWN }
            .doOnNext { (state, _) -> logCfg("analytics consent change detected, state=$state") }
            .map { Unit }
    }

    /**
     * Pairing the state with consentStateInfo makes changes to either one count, while UNKNOWN
     * states are ignored.
     */
    private fun getAgapConsentChangedObservable(): Observable<Unit> {
        return agapManager.stateChangedObservable
            .startWith(Unit)
            .map { agapManager.state to agapManager.consentStateInfo }
            .distinctUntilChanged()
            .skip(1)
            .filter { (state, _) ->
                state != AgapConsentState.UNKNOWN
            }
            .doOnNext { (state, _) -> logCfg("AGAP consent change detected, state=$state") }
            .map { Unit }
    }

    /**
     * There is no skip or deduplication here, so every post-force emission triggers a sync.
     * Setting shouldSync first lets the pipeline's distinctUntilChanged pass a snapshot even when
     * it is unchanged.
     */
    private fun getPostForceObservable(): Observable<Unit> {
        return appliesProvider
            .getEasyPostForceObservable()
            .doOnNext {
                logCfg("POST_FORCE consent change detected")
                settings.shouldSync.set(true)
            }
    }

    /**
     * Merges every change source into one stream, logging each emission once more before it joins
     * the constructor's pipeline.
     */
    private fun getConsentChangedObservable(): Observable<Unit> {
        return Observable
            .merge(
                listOf(
                    getPostForceObservable(),
                    getLatChangedObservable(),
                    getRegionChangedObservable(),
                    getEasyConsentChangedObservable(),
                    getGdprConsentChangedObservable(),
                    getAgapConsentChangedObservable(),
                    getCcpaConsentChangedObservable(),
                    getAnalyticsConsentChangedObservable(),
                )
            )
            .doOnNext { logCfg("consent change detected") }
    }

    /**
     * Returns null while the data is not ready for sync: initial check not passed, region unknown,
     * GDPR known but incomplete, or CCPA unknown in the US_CA region. The pipeline turns null into
     * an empty Option, which filterIsSome removes.
     */
    private fun createSyncDto(): SyncRequestDto? {
        if (!consentManager.isInitialCheckPassed()) {
            logCfg("initial check wasn't passed, skipped")
            return null
        }

        val region = appliesProvider.region
        if (region == Region.UNKNOWN) {
            logCfg("region is unknown, skipped")
            return null
        }

        val gdprState = gdprManager.state
        val gdprStateInfo = gdprManager.consentStateInfo
        val vendorListStateInfo = gdprStateInfo.vendorListStateInfo
        val vendorListVersion = gdprManager.vendorListProvider.vendorListVersion
        val vendorListLanguage = gdprManager.vendorListProvider.vendorListLanguage

        val adsPartnerListStateInfo = gdprStateInfo.adsPartnerListStateInfo
        val analyticsPartnerListStateInfo = privacyManager.analyticsListStateInfo

        // GDPR passes when its state is UNKNOWN, in which case the GDPR part is simply omitted.
        // Otherwise it needs specification version 3, ads partner info present, a vendor list
        // version other than -1 and a non-empty language. These checks are what make the non-null
        // assertions in createGdprDto's arguments hold.
        val isValidGdprConsent =
            gdprState == GdprConsentState.UNKNOWN || (
                    vendorListStateInfo != null &&
                            vendorListStateInfo.specificationVersion == 3 &&
                            adsPartnerListStateInfo != null &&
                            vendorListVersion != -1 &&
                            vendorListLanguage.isNotEmpty()
                    )

        if (!isValidGdprConsent) {
            logCfg("gdpr consent not valid for sync, skipped")
            return null
        }

        val ccpaState = ccpaManager.state
        // An unknown CCPA state blocks the sync only in the US_CA region; elsewhere it just leaves
        // the CCPA part null.
        val isValidCcpaConsent = ccpaState != CcpaConsentState.UNKNOWN || region != Region.US_CA
        if (!isValidCcpaConsent) {
            logCfg("ccpa consent not valid for sync, skipped")
            return null
        }

        val consentEasyDto = createEasyConsentDto(
            state = easyManager.state,
            lastModifiedTimestamp = easyManager.lastModifiedTimestamp
        )

        // The GDPR and CCPA parts are built only for known states and are otherwise null. LAT and
        // the agapConsent value are always included.
        val consentAdsDto = createAdsConsentDto(
            region = region,
            isLatEnabled = latProvider.isLatEnabled(),
            gdprDto =
            if (gdprState != GdprConsentState.UNKNOWN) {
                createGdprDto(
                    vendorListVersion = vendorListVersion,
                    vendorListLanguage = vendorListLanguage,
                    vendorListStateInfo = vendorListStateInfo!!,
                    adsPartnerListStateInfo = adsPartnerListStateInfo!!,
                    analyticsPartnerListStateInfo = analyticsPartnerListStateInfo,
                    lastModifiedTimestamp = gdprManager.lastModifiedTimestamp
                )
            } else {
                null
            },
            ccpaDto =
            if (ccpaState != CcpaConsentState.UNKNOWN) {
                createCcpaDto(
                    isDoNotSellMyDataEnabled = ccpaState.doNotSellMyData,
                    lastModifiedTimestamp = ccpaManager.lastModifiedTimestamp
                )
            } else {
                null
            },
            agapConsent = agapManager.agapConsent.orEmpty()
        )

        return SyncRequestDto(
            consentEasyData = consentEasyDto,
            consentAdsData = consentAdsDto,
            appVersion = deviceInfo.appVersionName,
            buildNumber = deviceInfo.appVersionCode,
            osVersion = deviceInfo.osVersion,
            moduleVersion = deviceInfo.adsModuleVersionShort,
            moduleType = deviceInfo.adsModuleVersionType,
        )
    }

    /**
     * An unknown easy consent yields null so that part is left out, while any other state sends
     * its value with the formatted modification time.
     */
    private fun createEasyConsentDto(state: EasyConsentState, lastModifiedTimestamp: Long): SyncRequestDto.ConsentEasyDto? {
        return if (state == EasyConsentState.UNKNOWN) {
            null
        } else {
            SyncRequestDto.ConsentEasyDto(
                state = state.value,
                date = formatDate(lastModifiedTimestamp)
            )
        }
    }

    private fun createAdsConsentDto(
        region: Region,
        isLatEnabled: Boolean,
        gdprDto: SyncRequestDto.ConsentAdsDto.GdprDto?,
        ccpaDto: SyncRequestDto.ConsentAdsDto.CcpaDto?,
        agapConsent: String,
    ): SyncRequestDto.ConsentAdsDto {
        // Booleans are sent as integers here and in the other DTO builders: LAT enabled becomes 1,
        // disabled becomes 0.
        return SyncRequestDto.ConsentAdsDto(
            gdprData = gdprDto,
            ccpaData = ccpaDto,
            agapConsent = agapConsent,
            region = region.value,
            lat = if (isLatEnabled) 1 else 0,
        )
    }

    private fun createGdprDto(
        vendorListVersion: Int,
        vendorListLanguage: String,
        vendorListStateInfo: VendorListStateInfo,
        adsPartnerListStateInfo: AdsPartnerListStateInfo,
        analyticsPartnerListStateInfo: AnalyticsListStateInfo,
        lastModifiedTimestamp: Long
    ): SyncRequestDto.ConsentAdsDto.GdprDto {
        // A fresh serializer encodes the four purpose and vendor selections (consent and
        // legitimate interest) from the vendor list state.
        val bitSetSerializer = EasyBitSetSelectionSerializer()

        val encodedPurposes = bitSetSerializer.serialize(vendorListStateInfo.purposes)
        val encodedLegitimatePurposes = bitSetSerializer.serialize(vendorListStateInfo.legIntPurposes)
        val encodedVendors = bitSetSerializer.serialize(vendorListStateInfo.vendors)
        val encodedLegitimateVendors = bitSetSerializer.serialize(vendorListStateInfo.legIntVendors)

        // Keeps each partner key and turns true into 1 and false into 0.
        val adsPartnersLegacyConsent = adsPartnerListStateInfo
            .boolPartnersConsent
            .mapValues { entry -> if (entry.value) 1 else 0 } // convert boolean to int

        // Builds one entry for every item in AnalyticsData.analyticsList, keyed by its analytics
        // id, with the integer consent derived from the current analytics list state. Items
        // therefore appear even when the state holds nothing specific for them.
        val analyticsPartnerConsent = AnalyticsData.analyticsList
            .associate { analyticsData: AnalyticsData ->
                analyticsData.analytics.id to analyticsData.toIntConsent(analyticsPartnerListStateInfo)
            }

        val formattedLastModifiedTimestamp = formatDate(lastModifiedTimestamp)

        return SyncRequestDto.ConsentAdsDto.GdprDto(
            vendorListVersion = vendorListVersion,
            language = vendorListLanguage,
            purposeConsents = encodedPurposes,
            purposeLegitimateInterests = encodedLegitimatePurposes,
            vendorConsents = encodedVendors,
            vendorLegitimateInterests = encodedLegitimateVendors,
            adsPartnerListData = adsPartnersLegacyConsent,
            analyticsPartnerListData = analyticsPartnerConsent,
            date = formattedLastModifiedTimestamp,
        )
    }

    /**
     * doNotSellMyData is sent as 1 or 0, together with the formatted modification time.
     */
    private fun createCcpaDto(isDoNotSellMyDataEnabled: Boolean, lastModifiedTimestamp: Long): SyncRequestDto.ConsentAdsDto.CcpaDto {
        return SyncRequestDto.ConsentAdsDto.CcpaDto(
            isDoNotSellMyDataEnabled = if (isDoNotSellMyDataEnabled) 1 else 0,
            date = formatDate(lastModifiedTimestamp)
        )
    }

    /**
     * Formats epoch milliseconds in the device's default time zone, with the offset written as
     * +hhmm (for example +0000 for UTC). A new SimpleDateFormat is created on each call because
     * instances are not thread-safe.
     */
    private fun formatDate(timestamp: Long): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        return dateFormat.format(timestamp)
    }

}
