/*
 * Keeps the user's region and the server GDPR vendor list values in persisted preferences and
 * refreshes them from the server through the request manager. A refresh starts whenever the
 * session tracker reports state 101 and whenever requestRegion is called, and refreshState allows
 * only one refresh to run at a time. Each refresh publishes a loading state on appliesState, then
 * either a successful or a failed state. On success it writes the region, source and vendor list
 * values, and it may fire the post-force signal. Setting region by hand marks the source MANUAL
 * until the next successful refresh writes SERVER.
 */
package com.lorrafen.consent2.applies

import com.lorrafen.consent2.agreement.gdpr.GdprConsentSettings
import com.lorrafen.consent2.coroutines.ConsentScope
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.utils.RefreshState
import com.lorrafen.identification.IdentificationApi
import com.lorrafen.lifecycle.session.SessionState
import com.lorrafen.lifecycle.session.SessionTracker
import com.lorrafen.rx.EasyRxPreference
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import java.util.logging.Level
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class AppliesProviderImpl(
    private val sessionTracker: SessionTracker,
    settings: AppliesSettings,
    private val gdprConsentSettings: GdprConsentSettings,
    private val identification: IdentificationApi,
    private val requestManager: AppliesRequestManager
) : AppliesProvider {

    private val refreshState: RefreshState = RefreshState()

    private val regionPreference: EasyRxPreference<Region> = settings.region
    private val regionSourcePreference: EasyRxPreference<RegionSource> = settings.regionSource
    private val serverGdprVendorListVersionPreference: EasyRxPreference<Int> =
        settings.serverGdprVendorListVersion
    private val serverGdprVendorListSpecificationPreference: EasyRxPreference<Int> =
        settings.serverGdprVendorListSpecification

    /**
     * BehaviorSubject replays its latest signal to each new subscriber, so a subscriber that
     * arrives after a force was requested still receives it once.
     */
    private val easyPostForceSubject: BehaviorSubject<Unit> = BehaviorSubject.create()

    override var region: Region
        get() = regionPreference.get()
        set(value) {
            // The source is written before the region, so anything reacting to the region write
            // already reads MANUAL.
            regionSourcePreference.set(RegionSource.MANUAL)
            regionPreference.set(value)
        }

    override val regionSource: RegionSource
        get() = regionSourcePreference.get()

    /**
     * distinctUntilChanged drops repeated writes of the same region; for example, a refresh that
     * returns EU while EU is already stored emits nothing new.
     */
    override val regionObservable: Observable<Region> = regionPreference
        .asObservable()
        .distinctUntilChanged()

    override val serverGdprVendorListVersion: Int
        get() = serverGdprVendorListVersionPreference.get()

    override val serverGdprVendorListVersionObservable: Observable<Int>
        get() = serverGdprVendorListVersionPreference.asObservable()

    override val serverGdprVendorListSpecification: Int
        get() = serverGdprVendorListSpecificationPreference.get()

    private val _appliesState = MutableStateFlow<AppliesState>(AppliesState.Idle)
    override val appliesState: StateFlow<AppliesState> = _appliesState

    /**
     * This collection lives in ConsentScope.default for the provider's lifetime; only session
     * state 101 triggers a refresh, and every other state is ignored.
     */
    init {
        sessionTracker
            .asSessionStateFlow()
            .filter { it == SessionState.STARTED }
            .onEach { refresh() }
            .launchIn(ConsentScope.default)
    }

    /**
     * Starts a refresh, which is skipped if one is already running, then waits on refreshState's
     * finished signal and reads the stored region. Request errors are handled inside refresh, so
     * after a failed request this Single yields the previously stored region instead of an error.
     */
    override fun requestRegion(): Single<Region> {
        return Single.fromCallable { refresh() }
            .flatMap {
                refreshState
                    .refreshFinishedCompletable
                    .toSingle { Unit }
            }
            .flatMap { Single.just(regionPreference.get()) }
    }

    override fun forcePostApplies() {
        easyPostForceSubject.onNext(Unit)
    }

    private fun refresh() {
        // startRefresh returns false while an earlier refresh has not finished, which collapses
        // overlapping triggers from session changes and requestRegion into a single request.
        val started = refreshState.startRefresh()

        if (!started) {
            if (ConsentLog.isEnabled) {
                ConsentLog.logger.log(Level.FINE, "[AppliesProvider] Refresh already in progress, skipped")
            }
            return
        }

        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(Level.FINE, "[AppliesProvider] refresh started")
        }

        // Moving appliesState to loading before the request lets observers tell that a request is
        // pending.
        _appliesState.tryEmit(AppliesState.AppliesLoading)

        // The request carries the app id, the current session id, the stored GPP section id and
        // the last consent modification timestamp, all read when the refresh starts.
        requestManager.loadApplies(
            easyAppId = identification.easyAppId,
            sessionNum = sessionTracker.session.id,
            gppSid = gdprConsentSettings.iabGppSID,
            lastConsentUpdateDate = gdprConsentSettings.lastModifiedTimestamp.get()
        )
            .subscribeBy(
                onError = {
                    if (ConsentLog.isEnabled) {
                        // Both result paths end with onRefreshFinished, which releases
                        // refreshState so that the next trigger can start a new request and
                        // waiters on the finished signal are released.
                        ConsentLog.logger.log(Level.FINE, "[AppliesProvider] Error on Applies refresh: ${it.message}")
                    }

                    _appliesState.tryEmit(AppliesState.RequestFailed(it))

                    refreshState.onRefreshFinished()
                },
                onSuccess = {
                    if (ConsentLog.isEnabled) {
                        // On success, the server region overrides any manual choice and the source
                        // returns to SERVER; the vendor list specification is stored as 3
                        // regardless of the response.
                        ConsentLog.logger.log(Level.CONFIG, "[AppliesProvider] Applies data updated, data=$it")
                    }

                    _appliesState.tryEmit(AppliesState.RequestSuccessful(it))

                    regionSourcePreference.set(RegionSource.SERVER)
                    regionPreference.set(it.region)
                    serverGdprVendorListVersionPreference.set(it.gdprVendorListVersion)
                    serverGdprVendorListSpecificationPreference.set(3)

                    if (it.easyPostForce) {
                        // This fires only when the response sets easyPostForce, and it sends the
                        // same signal that forcePostApplies sends.
                        easyPostForceSubject.onNext(Unit)
                    }
                    refreshState.onRefreshFinished()
                }
            )
    }

    /**
     * Returns the subject itself typed as an Observable, so subscribers receive both server-driven
     * and manual force signals.
     */
    override fun getEasyPostForceObservable(): Observable<Unit> {
        return easyPostForceSubject
    }
}
